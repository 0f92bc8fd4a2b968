package com.brivedor.meal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.utils.Utils;

import com.brivedor.meal.app.MealApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BooleanSupplier;

import stubserver.MealServer;

/** Test set-up shared by the tests: the server stand-in, accounts, waiting, and what several tests do on screens. */
public final class TestApp {

	private static int accounts;

	private TestApp() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a server stand-in on loopback and points the app's host setting at it. */
	public static MealServer server() throws IOException {
		MealServer server = MealServer.start();
		Utils.saveUrlHost(context(), server.host(), server.host() + "api/imageupload");
		return server;
	}

	/** Signs oauthId in on the server and stores the account as LoginActivity does; returns its yuefanId. */
	public static long signIn(MealServer server, String oauthId, String nickname, String phoneId) {
		Utils.saveAccountInfo(context(), server.login(oauthId, nickname, phoneId));
		return Utils.getUserId(context());
	}

	/** Signs a new account named name in on the server (its WeChat id unique, so a new one even on a shared server); returns its id. */
	public static long account(MealServer server, String name) throws JSONException {
		return account(server, name, null);
	}

	/** The same, the account's phone bound. */
	public static long account(MealServer server, String name, String phone) throws JSONException {
		return new JSONObject(server.login("wx-" + name + "-" + ++accounts, name, phone)).getLong("yuefanId");
	}

	/** Calls an older path (index.php/…) over HTTP as account `as`, its userid and token added; returns the JSON body. */
	public static String call(MealServer server, long as, String path) throws Exception {
		return get(server, path + "&userid=" + as + "&token=" + token(server, as));
	}

	/** Opens owner's profile over HTTP as visitor (the server notes the visit); returns the JSON body. */
	public static String visit(MealServer server, long owner, long visitor) throws Exception {
		return get(server, "User?userid=" + owner + "&visitorid=" + visitor + "&token=" + token(server, visitor));
	}

	private static String token(MealServer server, long id) throws JSONException {
		return new JSONObject(server.account(id)).getString("yuefanToken");
	}

	private static String get(MealServer server, String path) throws IOException {
		try (Scanner s = new Scanner(new URL(server.host() + "index.php/" + path).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** Runs the main looper, its clock going with real time, until done holds (server replies come on other threads); 10 s at most. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return true;
	}

	/** Asserts that done comes to hold within await's time. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		assertTrue(await(done));
	}

	/** Waits until the screen has started another; returns the intent it started. */
	public static Intent next(Activity screen) throws InterruptedException {
		until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Clicks `button` of `from`, runs `done` on the screen it starts and hands that screen's result back. */
	public static <T extends Activity> void result(Activity from, int button, Class<T> type, Step<T> done) throws Exception {
		from.findViewById(button).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		T to = Robolectric.buildActivity(type, started).setup().get();
		done.run(to);
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	public interface Step<T> {
		void run(T screen) throws Exception;
	}

	/** The shown dialog that holds a view of viewId, or null. */
	public static Dialog dialogWith(int viewId) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(viewId) != null)
				return d;
		return null;
	}

	/** Installs WeChat, its timeline supported. */
	public static void installWeChat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		wechat.applicationInfo.metaData = new Bundle();
		wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x21020001);
		shadowOf(context().getPackageManager()).installPackage(wechat);
	}

	/** The text of view id in row `row` of the list. */
	public static String rowText(ListView lv, int row, int id) {
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** Waits until the cache library holds no request (its database writes done), so that none outlives the test. */
	public static void awaitCacheQuiet() throws InterruptedException {
		Object c = ReflectionHelpers.getField(MealApplication.getInstance().getCacheManager(), "mControler");
		ReentrantReadWriteLock.WriteLock lock = ReflectionHelpers.getField(c, "mWriteLocker");
		await(() -> {
			lock.lock();
			try {
				return ((Collection<?>) ReflectionHelpers.getField(c, "mRequestQueue")).isEmpty()
						&& ((Map<?, ?>) ReflectionHelpers.getField(c, "mTaskMap")).isEmpty();
			} finally {
				lock.unlock();
			}
		});
	}
}
