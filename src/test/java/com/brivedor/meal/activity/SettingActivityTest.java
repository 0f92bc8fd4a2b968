package com.brivedor.meal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.WebViewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private MealServer server;
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		TestApp.signIn(server, "wx-set", "Set", "13800000001");
		setting = Robolectric.buildActivity(SettingActivity.class,
				new Intent(TestApp.context(), SettingActivity.class).putExtra("intenttype", 1)).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent click(int id) {
		setting.findViewById(id).performClick();
		return shadowOf(setting).getNextStartedActivity();
	}

	@Test
	public void rateOpensMarketAndJoinUsOpensPage() {
		assertEquals("market://details?id=com.brivedor.meal", click(R.id.btn_evaluate).getDataString());
		Intent join = click(R.id.btn_joinus);
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		assertEquals(server.host() + "p/linkhr", join.getDataString());
	}

	@Test
	public void rateWithoutStoreKeepsSettingsOpen() {
		shadowOf(setting.getApplication()).checkActivities(true);
		setting.findViewById(R.id.btn_evaluate).performClick();
		assertFalse(setting.isFinishing());
	}

	@Test
	public void updateCheckDownloadsAndInstalls() throws Exception {
		click(R.id.btn_update_version);
		assertTrue(TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("已是最新版本了~", ShadowToast.getTextOfLatestToast());

		server.setLatestVersion("2.0", server.host() + "qr?c=apk", false, "更快了");
		click(R.id.btn_update_version);
		assertTrue(TestApp.await(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("更快了", ((TextView) dialog.findViewById(R.id.dialog_addcontent)).getText().toString());
		dialog.findViewById(R.id.confirm).performClick();
		assertTrue(TestApp.await(() -> shadowOf(setting).peekNextStartedActivity() != null));
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(Utils.getUpdateIsDownLoaded(setting));
	}

	@Test
	public void clearCacheEmptiesCacheAndKeepsAccount() throws Exception {
		File cache = new WebViewUtils(setting).getCacheFile("cache/imgloader");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "img"))) {
			out.write(new byte[2048]);
		}
		setting.findViewById(R.id.btn_clearcache).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("缓存大小:2.0KB\n确定要清除缓存吗？", ((TextView) dialog.findViewById(R.id.dialog_addcontent)).getText());
		dialog.findViewById(R.id.confirm).performClick();
		assertFalse(cache.exists());
		assertEquals("清除完毕~~", ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.isLogin(setting));
		assertNull(shadowOf(setting).getNextStartedActivity());
	}
}
