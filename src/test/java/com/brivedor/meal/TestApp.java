package com.brivedor.meal;

import android.content.Context;

import com.brivedor.meal.utils.Utils;

import com.brivedor.meal.app.MealApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.BooleanSupplier;

import stubserver.MealServer;

/** Test set-up shared by the tests: the server stand-in and a signed-in account. */
public final class TestApp {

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

	/** Runs the main looper, its clock going with real time, until done holds (server replies come on other threads); 10 s at most. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		return true;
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
