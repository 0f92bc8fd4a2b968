package com.brivedor.meal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.bean.MealCode;
import com.brivedor.meal.bean.MealNotice;
import com.brivedor.meal.db.MealNoticeManager;
import com.brivedor.meal.utils.NativeDataApi;
import com.brivedor.meal.utils.Utils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private MealServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(TestApp.context().getPackageManager()).installPackage(wx);
	}

	@After
	public void tearDown() {
		System.clearProperty("sharesdk.user");
		server.stop();
	}

	private Intent signIn(String user) throws Exception {
		System.setProperty("sharesdk.user", user);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.activity_login_wx).performClick();
		assertTrue(TestApp.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		assertTrue(login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void newUserSignsInThenBindsPhone() throws Exception {
		Intent next = signIn("wx-new");
		assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("wx_wx-new", Utils.getAccountObj(TestApp.context()).nickname);
	}

	@Test
	public void userWithPhoneSignsInToMain() throws Exception {
		long id = Long.parseLong(new org.json.JSONObject(server.login("wx-old", "Old", "13800138000")).getString("yuefanId"));
		Intent next = signIn("wx-old");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("msgType", 0));
		assertEquals(1, next.getIntExtra("login", 0));
		assertEquals(id, Utils.getUserId(TestApp.context()));
	}

	@Test
	public void weChatHeadImageShowsInMyselfAndOnTheProfile() throws Exception {
		signIn("wx-head");
		MySelfActivity myself = Robolectric.buildActivity(MySelfActivity.class).setup().get();
		ImageView head = myself.findViewById(R.id.activity_myself_userheader);
		assertTrue(TestApp.await(() -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable));
		Intent profile = new Intent(TestApp.context(), HeaderBigImageActivity.class) // as a group member's cell opens it
				.putExtra("chatto", "{\"nickname\":\"wx_wx-head\",\"avatarUrl\":\"" + Utils.getUserHeader(TestApp.context()) + "\"}");
		ImageView big = Robolectric.buildActivity(HeaderBigImageActivity.class, profile).setup().get().findViewById(R.id.bigimg_chat);
		assertTrue(TestApp.await(() -> big.getDrawable() != null));
	}

	@Test
	public void nextUserFindsNoneOfThePreviousUsersCodesOrNotices() throws Exception {
		signIn("wx-a");
		NativeDataApi.addMealCodeInfo(TestApp.context(), new MealCode()); // as MyselfCodesActivity keeps them
		new MealNoticeManager(TestApp.context()).saveMealNotice(new MealNotice()); // as MealSecretaryActivity does
		com.brivedor.meal.utility.Utils.saveMySelfPersonalName(TestApp.context(), "A", "Co", "Boss"); // as TabSelfActivity_kakao does
		signIn("wx-b");
		assertTrue(NativeDataApi.getMealCodesInfo(TestApp.context()).isEmpty());
		assertEquals("", com.brivedor.meal.utility.Utils.getMySelfPersonalName(TestApp.context())[0]);
		assertEquals(0, new MealNoticeManager(TestApp.context()).getNoticesCount());
		assertEquals(server.host(), Utils.getUrlHost(TestApp.context()));
	}

	@Test
	public void signOutFromSettingsEndsSignIn() throws Exception {
		signIn("wx-out");
		PushManager.startWork(TestApp.context(), 0, "key");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Utils.isLogin(setting));
		assertFalse(ShareSDK.getPlatform(setting, Wechat.NAME).isValid());
		assertFalse(PushManager.isPushEnabled(setting));
	}
}
