package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.utils.Utils;
import com.easemob.chat.EMGroupManager;
import com.pingplusplus.android.PaymentActivity;

import org.jallania.pulltorefresh.pullableview.PullableView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.MealServer;

/** The meal page: its WebView clients, its right menu and the bridge actions, called as the page calls them (a brivedor:// link). */
@RunWith(RobolectricTestRunner.class)
public class WebLoadActivityTest {
	private MealServer server;
	private long me;
	private WebLoadActivity page;
	private WebView web;

	@Before
	public void open() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "wx1", "Ann", "13800000001");
		Intent i = new Intent(TestApp.context(), WebLoadActivity.class).putExtra("url", server.host() + "p/meal/lists");
		page = Robolectric.buildActivity(WebLoadActivity.class, i).setup().get();
		web = ((PullableView) page.findViewById(R.id.activity_webload_loadurl)).getWebView();
	}

	@After
	public void close() {
		server.stop();
	}

	private void call(String action, String json) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"brivedor://app?actionName=" + action + "&actionArgument=" + Uri.encode(json) + "&callId=c1");
		shadowOf(getMainLooper()).idle();
	}

	private String answer() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private static String callback(String json) {
		return "javascript:appBridge.appCallBackHandler('c1','" + json + "')";
	}

	@Test
	public void pageLoadsWithTheBridge() {
		assertEquals(server.host() + "p/meal/lists?city=" + Uri.encode(Utils.getCityName(page)), answer());
		assertTrue(shadowOf(web).getJavascriptInterface("yuefan") instanceof JS2AppInterface);
		assertTrue(web.getSettings().getUserAgentString().endsWith(" Yuefan/1.0(" + me + "," + Utils.getToken(page) + ")"));
	}

	@Test
	public void pageTitleAndRightMenu() {
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Meals");
		assertEquals("Meals", ((TextView) page.findViewById(R.id.base_title_subname)).getText().toString());
		shadowOf(web).getWebViewClient().onPageFinished(web, answer());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("javascript:yuefan.returnResult(appBridge.appCallHandler(\"onGetRightMenu\"))", answer());
		((JS2AppInterface) shadowOf(web).getJavascriptInterface("yuefan")).returnResult("{\"status\":0,\"menuList\":[{\"itemId\":3,\"itemLabel\":\"Share\"}]}");
		shadowOf(getMainLooper()).idle();
		page.findViewById(R.id.base_title_btnrightll).performClick();
		assertEquals("javascript:appBridge.appCallHandler(\"onRightMenuItemClicked\",'{\"itemId\":3}')", answer());
	}

	@Test
	public void linksStayInTheApp() {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.host() + "p/meal/1");
		assertEquals(server.host() + "p/meal/1?city=" + Uri.encode(Utils.getCityName(page)), answer());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.host() + "p/publicList?id=2");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.host() + "p/publicList?id=2", next.getStringExtra("url"));
	}

	@Test
	public void shareDialogCopiesTheLink() {
		call("shareUrl", "{\"shareType\":0,\"shareTitle\":\"Dinner\",\"shareUrl\":\"http://x/p/1\",\"shareIcoUrl\":\"http://x/i.png\",\"shareDescription\":\"d\"}");
		GridView shares = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_webload_mealshare_type);
		shares.performItemClick(null, 5, 5);
		ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://x/p/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void shareUrlSharesAndAnswersThePage() {
		call("shareUrl", "{\"shareType\":1,\"shareTitle\":\"Dinner\",\"shareUrl\":\"http://x/p/1\",\"shareIcoUrl\":\"http://x/i.png\",\"shareDescription\":\"d\"}");
		assertEquals(callback("{\"status\":0,\"shareType\":1}"), answer());
	}

	@Test
	public void editMealOpensTheEditorAndReturnsItsMeal() {
		call("editMeal", "{\"mealTopic\":\"Hotpot\"}");
		ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MealThemeActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("Hotpot", next.intent.getStringExtra("deftheme"));
		shadowOf(page).receiveResult(next.intent, 10013, new Intent().putExtra("callId", "c1").putExtra("mealEdit", "{\"key\":\"k\"}"));
		assertEquals(callback("{\"key\":\"k\"}"), answer());
	}

	@Test
	public void editMealAnswersThePageAfterARecreate() {
		WebLoadActivity again = Robolectric.buildActivity(WebLoadActivity.class, page.getIntent()).setup().recreate().get();
		WebView web = ((PullableView) again.findViewById(R.id.activity_webload_loadurl)).getWebView();
		again.onActivityResult(10012, 10013, new Intent().putExtra("callId", "c1").putExtra("mealEdit", "{\"key\":\"k\"}"));
		assertEquals(callback("{\"key\":\"k\"}"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void doGetTimePicksATime() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 2);
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			call("doGetTime", "{\"defaultTime\":" + c.getTimeInMillis() + ",\"timeList\":[{\"start\":660,\"end\":780,\"period\":30}]}");
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pickertime_complete).performClick();
			assertEquals(callback("{\"status\":0,\"data\":" + c.getTimeInMillis() + "}"), answer());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void singleChatShowsThePerson() {
		call("singleChat", "{\"yuefanId\":7,\"nickname\":\"Bob\"}");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(HeaderBigImageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"yuefanId\":7,\"nickname\":\"Bob\"}", next.getStringExtra("chatto"));
	}

	@Test
	public void groupChatOpensTheChatOfAMember() throws Exception {
		EMGroupManager.putGroup("g1", "Lunch", String.valueOf(me), Arrays.asList(String.valueOf(me)));
		call("groupChat", "{\"hxGroupId\":\"g1\",\"groupName\":\"Lunch\"}");
		TestApp.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g1", next.getStringExtra("groupChatId"));
	}

	private void installWeChat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(page.getPackageManager()).installPackage(wx);
	}

	@Test
	public void chatActionsSkipSelfAndSendOthersToJoinAGroup() throws Exception {
		call("singleChat", "{\"yuefanId\":" + me + "}");
		assertNull(shadowOf(page).getNextStartedActivity());
		call("groupChat", "{\"hxGroupId\":\"g2\",\"groupName\":\"Supper\"}");
		TestApp.await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(JoinGroupChatActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("hXGroupJsonStr").contains("\"hxGroupId\":\"g2\""));
	}

	@Test
	public void payNeedsWeChatAndAValidCharge() throws Exception {
		call("appPay", "{\"chargeKey\":\"order1\"}");
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		installWeChat();
		call("appPay", "{\"chargeKey\":\"order1\"}");
		TestApp.await(() -> "chargeId无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("chargeId无效或已过期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivityForResult());
	}

	@Test
	public void appPayAnswersUnpaid() throws Exception {
		installWeChat();
		server.addCharge("order1", 500);
		call("appPay", "{\"chargeKey\":\"order1\"}");
		TestApp.await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(10017, pay.requestCode);
		assertEquals(PaymentActivity.class.getName(), page.getPackageManager().resolveActivity(pay.intent, 0).activityInfo.targetActivity);
		Activity ping = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
		shadowOf(page).receiveResult(pay.intent, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
		assertEquals(callback("{\"status\":1}"), answer());
		shadowOf(page).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
		assertTrue(answer().endsWith(",'{\"status\":1}')")); // a failed payment is not paid either
	}

	@Test
	public void getAppLocationAnswersThePosition() {
		System.setProperty("location.lat", "39.915083");
		System.setProperty("location.lon", "116.403963");
		try {
			call("getAppLocation", "{}");
			assertEquals(callback("{\"lng\":116.403963,\"lat\":39.915083}"), answer());
		} finally {
			System.clearProperty("location.lat");
			System.clearProperty("location.lon");
		}
	}

	@Test
	public void getAppLocationAnswersThePositionWhereTheDecimalMarkIsAComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		System.setProperty("location.lat", "39.915083");
		System.setProperty("location.lon", "116.403963");
		try {
			call("getAppLocation", "{}");
			assertEquals(callback("{\"lng\":116.403963,\"lat\":39.915083}"), answer());
		} finally {
			Locale.setDefault(locale);
			System.clearProperty("location.lat");
			System.clearProperty("location.lon");
		}
	}

	@Test
	public void goAppLocationShowsThePlace() {
		call("goAppLocation", "{\"latitude\":39.9,\"longitude\":116.4,\"address\":\"Dongcheng\",\"name\":\"Restaurant\",\"scale\":16}");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(39.9, next.getDoubleExtra("lat", 0), 0);
		assertEquals("Restaurant", next.getStringExtra("name"));
	}

	@Test
	public void goAppLocationKeepsSpacesInNames() {
		call("goAppLocation", "{\"latitude\":39.9,\"longitude\":116.4,\"address\":\"1 Main St\",\"name\":\"Grand Hotel\",\"scale\":16}");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals("1 Main St", next.getStringExtra("address"));
		assertEquals("Grand Hotel", next.getStringExtra("name"));
	}
}
