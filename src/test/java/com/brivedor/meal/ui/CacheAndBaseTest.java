package com.brivedor.meal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.api.JsonDataFactory;
import com.brivedor.meal.api.RootData;
import com.brivedor.meal.api.User;
import com.brivedor.meal.api.Visitor;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.Utils;
import com.selnotro.cache.CacheParams;
import com.selnotro.cache.ICacheInfo;
import com.selnotro.cache.network.Netpath;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import stubserver.MealServer;

/** The cache library against the server stand-in, the older screens' network-error dialog, and the first older screens (change password, about, web page). */
@RunWith(RobolectricTestRunner.class)
public class CacheAndBaseTest {
	private MealServer server;
	private long me;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "wx-cache", "Cache", "13800000010");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.awaitCacheQuiet();
		server.stop();
	}

	@Test
	public void loadOfOlderPathComesBackAsRootDataWithItsJson() throws Exception {
		long owner = TestApp.account(server, "Owner");
		server.older().follow(me, owner);
		ICacheInfo[] result = new ICacheInfo[1];
		String url = "http://api.meal.example/index.php/User?userid=" + owner + "&visitorid=" + me + "&token="
				+ Utils.getToken(TestApp.context());
		((MealApplication) TestApp.context()).getCacheManager().load(1, new CacheParams(new Netpath(url)),
				(id, params, info) -> result[0] = info);
		assertTrue(TestApp.await(() -> result[0] != null));

		RootData root = (RootData) result[0].getData();
		assertFalse(root.isErrorData());
		assertEquals(1, root.state);
		JSONObject json = root.getJson().getJSONObject("result");
		User user = JsonDataFactory.getData(User.class, json);
		assertEquals("Owner", user.name);
		assertEquals(1, user.follow); // int field from a JSON number
		assertEquals(String.valueOf(owner), user.id); // text field from a JSON string
		assertSame(json, user.getJson());
		List<Visitor> visitors = user.getArrayData(Visitor.class); // the visit was just noted
		assertEquals(1, visitors.size());
		assertEquals(String.valueOf(me), visitors.get(0).userid);
	}

	/** Starts the change-password screen as SettingActivity does, types the new password twice and saves. */
	private static UpdatePwdActivity save(String pwd, String again) {
		UpdatePwdActivity screen = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_pwd_new)).setText(pwd);
		((EditText) screen.findViewById(R.id.et_pwd_two)).setText(again);
		screen.findViewById(R.id.btn_right).performClick();
		return screen;
	}

	@Test
	public void changePasswordIsSavedOnTheServer() throws Exception {
		UpdatePwdActivity screen = save("newpass1", "newpass1");
		assertTrue(TestApp.await(screen::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", server.older().password(me));
	}

	@Test
	public void mismatchedPasswordIsRefused() {
		UpdatePwdActivity screen = save("newpass1", "newpass2");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals("", server.older().password(me));
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void errorAnswerOpensErrorDialogWithItsMessage() throws Exception {
		server.login("wx-cache", "Cache", null); // the stored token is no longer valid
		save("secret7", "secret7");
		assertTrue(TestApp.await(() -> TestApp.dialogWith(R.id.errcode) != null)); // the network-error dialog (10001)
		AlertDialog dialog = (AlertDialog) TestApp.dialogWith(R.id.errcode);
		assertEquals("400", text(dialog, R.id.errcode));
		assertEquals("登录已过期，请重新登录", text(dialog, R.id.errmsg));
		assertEquals("", server.older().password(me));
	}

	@Test
	public void noServerOpensErrorDialogAndRetryLoadsAgain() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Utils.saveUrlHost(TestApp.context(), "http://127.0.0.1:" + closed + "/", server.host() + "api/imageupload");
		UpdatePwdActivity screen = save("secret7", "secret7");
		assertTrue(TestApp.await(() -> TestApp.dialogWith(R.id.errcode) != null)); // the network-error dialog (10001)
		AlertDialog dialog = (AlertDialog) TestApp.dialogWith(R.id.errcode);
		assertEquals(screen.getString(R.string.errmsg_network_error), text(dialog, R.id.errmsg));

		Utils.saveUrlHost(TestApp.context(), server.host(), server.host() + "api/imageupload");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestApp.await(screen::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("secret7", server.older().password(me));
	}

	@Test
	public void aboutShowsTeamPicture() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) about.findViewById(R.id.framlayout_about)).getChildCount());
	}

	@Test
	public void webPageLoadsItsUriUnderItsTitle() {
		Uri uri = Uri.parse(server.host() + "p/linkhr");
		WebActivity web = Robolectric.buildActivity(WebActivity.class,
				new Intent(TestApp.context(), WebActivity.class).setData(uri).putExtra("title", "饭店")).setup().get();
		assertEquals(uri.toString(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertEquals("饭店", ((TextView) web.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, web.findViewById(R.id.btn_back).getVisibility());
	}
}
