package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.AppAttrAPI;
import com.brivedor.meal.utils.ScreenInfo;
import com.brivedor.meal.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.jallania.pulltorefresh.pullableview.PullableView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.time.Duration;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MealServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MainActivity main() {
		TestApp.signIn(server, "wx1", "Ann", "13800000000");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View cell(MainActivity main, int position) {
		GridView menu = (GridView) main.findViewById(R.id.maincontent_bottommenu);
		return menu.getChildAt(position);
	}

	@Test
	public void storedAccountStartsAtHomeWithMealList() throws Exception {
		TestApp.signIn(server, "wx1", "Ann", "13800000000");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home.getWindow().getDecorView().isShown());
		assertTrue(cell(main, 0).findViewById(R.id.bottom_menuitemimg).isSelected());
		assertEquals("北京", ((TextView) home.findViewById(R.id.base_title_leftname)).getText());
		PullableView page = (PullableView) home.findViewById(R.id.fragment_webview_loadurl);
		assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().startsWith(AppAttrAPI.from(main).MEALLISTS + "?city="));
	}

	@Test
	public void myselfCellShowsMySelf() throws Exception {
		MainActivity main = main();
		cell(main, 2).findViewById(R.id.bottom_menuitemimg).performClick();
		shadowOf(getMainLooper()).idle();

		MySelfActivity myself = (MySelfActivity) main.getLocalActivityManager().getCurrentActivity();
		LinearLayout content = (LinearLayout) main.findViewById(R.id.maincontent_restaurantll);
		assertEquals(myself.getWindow().getDecorView(), content.getChildAt(0));
		assertEquals("Ann", ((TextView) myself.findViewById(R.id.activity_myself_niciname)).getText());
		assertTrue(cell(main, 2).findViewById(R.id.bottom_menuitemimg).isSelected());
	}

	@Test
	public void chosenCityGoesToHomeTitleAndIsStored() throws Exception {
		MainActivity main = main();
		HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.base_title_btnleftll).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CityActivity.class.getName(), started.intent.getComponent().getClassName());

		CityActivity city = Robolectric.buildActivity(CityActivity.class, started.intent).setup().get();
		((TextView) city.findViewById(R.id.filter_edit)).setText("hang");
		ListView list = (ListView) city.findViewById(R.id.country_lvcountry);
		shadowOf(getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(city.isFinishing());
		assertEquals(10016, shadowOf(city).getResultCode());
		// ActivityGroup hands a child's result to the child (Robolectric records no child as the target)
		home.onActivityResult(started.requestCode, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());

		assertEquals("杭州", ((TextView) home.findViewById(R.id.base_title_leftname)).getText());
		assertEquals("杭州", Utils.getCityName(main));
		PullableView page = (PullableView) home.findViewById(R.id.fragment_webview_loadurl);
		assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().endsWith("?city=%E6%9D%AD%E5%B7%9E"));
	}

	@Test
	public void createMealCellOpensServerMealTypes() throws Exception {
		MainActivity main = main();
		View createMeal = cell(main, 1).findViewById(R.id.bottom_menuitemimg);
		createMeal.performClick();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView types = (GridView) dialog.findViewById(R.id.activity_entrymealedit_type);
		TextView label = (TextView) types.getChildAt(0).findViewById(R.id.cityschoose_hot_name);
		assertEquals("饭局", label.getText());
		int background = ((ColorDrawable) ((View) types.getParent()).getBackground()).getColor();
		assertTrue(Math.abs(Color.luminance(background) - Color.luminance(label.getCurrentTextColor())) > 0.5);
		assertTrue(cell(main, 0).findViewById(R.id.bottom_menuitemimg).isSelected());
		types.performItemClick(types.getChildAt(0), 0, 0);
		assertFalse(dialog.isShowing());
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.host() + "p/new/meal/common", page.getStringExtra("url"));

		createMeal.performClick(); // the types are kept for 7 days: the menu opens at once
		types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_entrymealedit_type);
		shadowOf(getMainLooper()).idle();
		assertEquals("婚宴", ((TextView) types.getChildAt(1).findViewById(R.id.cityschoose_hot_name)).getText());
	}

	@Test
	public void weddingTypeLeadsThroughItsIntroToTheEditor() throws Exception {
		MainActivity main = main();
		cell(main, 1).findViewById(R.id.bottom_menuitemimg).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null);
		GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_entrymealedit_type);
		types.performItemClick(types.getChildAt(1), 1, 1);
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(PhotoPreViewActivity.class.getName(), intro.getComponent().getClassName());
		PhotoPreViewActivity preview = Robolectric.buildActivity(PhotoPreViewActivity.class, intro).setup().get();
		preview.findViewById(R.id.base_title_btnleftll).performClick();
		Intent editor = shadowOf(preview).getNextStartedActivity();
		assertEquals(EditWeddingMealActivity.class.getName(), editor.getComponent().getClassName());
		Robolectric.buildActivity(EditWeddingMealActivity.class, editor).setup();
		types.performItemClick(types.getChildAt(1), 1, 1); // intro seen: straight to the editor
		assertEquals(EditWeddingMealActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void redDotFollowsNoticesAndNewMessages() throws Exception {
		MainActivity main = main();
		View dot = cell(main, 2).findViewById(R.id.bottom_msgnotice);
		main.sendBroadcast(new Intent("maincontent.notice").putExtra("noticetype", "newnotice"));
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		main.sendBroadcast(new Intent("maincontent.notice").putExtra("noticetype", "nonenotice"));
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, dot.getVisibility());

		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setFrom("100999");
		message.direct = EMMessage.Direct.RECEIVE;
		message.addBody(new TextMessageBody("hi"));
		EMChatManager.getInstance().getConversation("100999").addMessage(message);
		// what MealApplication's EaseMob listener does with it (the stand-in's listeners outlive their tests)
		MealApplication.getInstance().setNewMsgToast(message);
		EMChatManager.getInstance().deleteConversation("100999");
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void latestVersionReLoginsWithStoredToken() throws Exception {
		server.setLatestVersion(ScreenInfo.getAppVersion(TestApp.context()), null, false, null);
		TestApp.signIn(server, "wx2", "Bob", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void newerVersionOffersUpdateThenReLogins() throws Exception {
		server.setLatestVersion("9.9", server.host() + "files/meal.apk", false, "新功能");
		TestApp.signIn(server, "wx2", "Bob", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 9.9", ((TextView) dialog.findViewById(R.id.title)).getText());
		dialog.findViewById(R.id.cancel).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateIsDownloadedAndHandedToTheInstallerAsContent() throws Exception {
		server.setLatestVersion("9.9", server.addFile("meal.apk", "apk".getBytes()), false, "新功能");
		MainActivity main = main();
		until(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = main.getContentResolver().openInputStream(install.getData())) {
			assertEquals("apk", new String(in.readAllBytes()));
		}
	}

	@Test
	public void expiredTokenGoesToLogin() throws Exception {
		TestApp.signIn(server, "wx1", "Ann", "13800000000");
		server.stop();
		server = TestApp.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backLeavesTheApp() throws Exception {
		MainActivity main = main();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
