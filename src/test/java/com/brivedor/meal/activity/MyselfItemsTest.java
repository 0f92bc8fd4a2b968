package com.brivedor.meal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.zxinglib.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jallania.pulltorefresh.pullableview.PullableView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class MyselfItemsTest {
	private MealServer server;
	private long userId;
	private MySelfActivity myself;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		userId = TestApp.signIn(server, "wx-me", "Me", "13800000002");
		myself = Robolectric.buildActivity(MySelfActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps item position of the main (0) or lesser (1) grid and returns what it starts. */
	private Intent tap(int grid, int position) {
		ViewGroup layout = myself.findViewById(grid == 0 ? R.id.activity_myself_mainlayout : R.id.activity_myself_lesserlayout);
		((GridView) layout.getChildAt(0)).performItemClick(null, position, position);
		return shadowOf(myself).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void nicknameOpensAccountInfoAndItsQRCode() throws Exception {
		myself.findViewById(R.id.activity_myself_niciname).performClick();
		AccuntInfoActivity info = start(AccuntInfoActivity.class, shadowOf(myself).getNextStartedActivity());
		assertEquals("Me", ((TextView) info.findViewById(R.id.activity_accuntinfo_nickname)).getText().toString());
		info.findViewById(R.id.activity_accuntinfo_qrcodelayout).performClick();
		MySelfQRCodeActivity qr = start(MySelfQRCodeActivity.class, shadowOf(info).getNextStartedActivity());
		String link = URLEncoder.encode(server.host() + "p/link?linkType=1&linkId=" + userId, "UTF-8");
		assertTrue(TestApp.await(() -> ImageLoader.getInstance().getDiskCache().get(server.host() + "qr?c=" + link).exists()));
		assertEquals("Me", ((TextView) qr.findViewById(R.id.activity_myselfqrcode_myselfname)).getText().toString());
	}

	@Test
	public void closedProfileStopsListeningForNotices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int listening = app.getReceiversForIntent(new Intent("secretary.notice")).size()
				+ app.getReceiversForIntent(new Intent("emchat.newmsg")).size();
		Robolectric.buildActivity(MySelfActivity.class).setup().pause().stop().destroy();
		assertEquals(listening, app.getReceiversForIntent(new Intent("secretary.notice")).size()
				+ app.getReceiversForIntent(new Intent("emchat.newmsg")).size());
	}

	@Test
	public void contactUsCopiesAndDials() {
		ContactUSActivity contact = start(ContactUSActivity.class, tap(1, 3));
		contact.findViewById(R.id.btn_atceo).performClick();
		ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(contact.getString(R.string.acitivity_setting_atceo), clipboard.getPrimaryClip().getItemAt(0).getText());
		contact.findViewById(R.id.btn_servicephone).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	@Test
	public void mealCodesListServersCodesAndKeepThem() throws Exception {
		long code = server.addMealCode(userId, "{\"mealId\":7,\"siteName\":\"小馆\",\"siteAddress\":\"一路1号\","
				+ "\"siteContact\":\"010-1\",\"longitude\":116.4,\"latitude\":39.9}");
		MyselfCodesActivity codes = start(MyselfCodesActivity.class, tap(0, 0));
		ListView list = ((PullableView) codes.findViewById(R.id.activity_myself_mealcodeslist)).getListView();
		assertTrue(TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		TextView num = list.getAdapter().getView(0, null, list).findViewById(R.id.mealcode_item_numcode);
		assertEquals(String.valueOf(code), num.getText().toString());
		MyselfCodesActivity again = start(MyselfCodesActivity.class, tap(0, 0)); // 再次打开时先显示本地缓存
		assertEquals(1, ((PullableView) again.findViewById(R.id.activity_myself_mealcodeslist)).getListView().getCount());
	}

	@Test
	public void mealSecretaryListsNoticesPagesOlderOnPullAndOpensOne() throws Exception {
		for (int i = 1; i <= 12; i++)
			server.addNotice(userId, "通知" + i, "内容" + i, server.host() + "p/notice/" + i, "查看");
		MealSecretaryActivity secretary = start(MealSecretaryActivity.class, tap(1, 2));
		PullableView pull = secretary.findViewById(R.id.activity_mealsecretary_mealnotices);
		ListView list = pull.getListView();
		assertTrue(TestApp.await(() -> list.getCount() == 10));
		secretary.onPullToRefresh(pull.getPullableView());
		assertTrue(TestApp.await(() -> list.getCount() == 12));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("通知1", ((TextView) first.findViewById(R.id.mealsecretaryitem_title)).getText().toString());
		first.findViewById(R.id.mealsecretaryitem_mealinfoll).performClick();
		assertEquals(server.host() + "p/notice/1", shadowOf(secretary).getNextStartedActivity().getStringExtra("url"));
		MealSecretaryActivity again = start(MealSecretaryActivity.class, tap(1, 2)); // 本地库存着最近 5 条
		assertEquals(5, ((PullableView) again.findViewById(R.id.activity_mealsecretary_mealnotices)).getListView().getCount());
	}

	@Test
	public void myPagesLoadInWebLoadActivity() {
		String[] urls = { "p/myself/meals", "p/myself/favorites", "p/myself/page" };
		Intent[] intents = { tap(0, 1), tap(0, 2), tap(1, 0) };
		for (int i = 0; i < 3; i++)
			assertEquals(server.host() + urls[i], intents[i].getStringExtra("url"));
		WebLoadActivity page = start(WebLoadActivity.class, intents[0]);
		WebView web = ((PullableView) page.findViewById(R.id.activity_webload_loadurl)).getWebView();
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.host() + "p/myself/meals"));
	}

	@Test
	public void scannedInAppLinkOpensPage() throws Exception {
		Intent scan = tap(1, 5);
		CaptureActivity capture = start(CaptureActivity.class, scan);
		String url = server.host() + "p/meal/9";
		BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = new byte[200 * 200 * 3 / 2]; // NV21: 亮度在前
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				frame[y * 200 + x] = (byte) (m.get(x, y) ? 0 : 255);
		assertFalse(capture.decodeFrame(new byte[frame.length], 200, 200));
		assertTrue(capture.decodeFrame(frame, 200, 200));
		assertTrue(capture.isFinishing());
		shadowOf(myself).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Intent page = shadowOf(myself).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));
		assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
	}
}
