package com.brivedor.meal.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.HomeActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.bean.JS2AppInterface;
import com.brivedor.meal.utils.Utils;

import org.jallania.pulltorefresh.pullableview.PullToRefreshLayout;
import org.jallania.pulltorefresh.pullableview.PullableView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.MealServer;

/** The home page fragments: the web pages with the bridge, and the nearby deals list. */
@RunWith(RobolectricTestRunner.class)
public class MealFragmentsTest {
	private MealServer server;
	private HomeActivity home;

	@Before
	public void open() throws Exception {
		server = TestApp.server();
		TestApp.signIn(server, "wx1", "Ann", "13800000001");
		System.setProperty("location.lat", "39.915083");
		System.setProperty("location.lon", "116.403963");
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@After
	public void close() {
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
		server.stop();
	}

	private Fragment show(Fragment f, String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		home.getSupportFragmentManager().beginTransaction().replace(R.id.homeactivity_restaurant, f).commit();
		shadowOf(getMainLooper()).idle();
		return f;
	}

	@Test
	public void pagesLoadWithTheBridgeAndRefreshAfterLocating() {
		for (Fragment f : new Fragment[] { new MealRecommendFragment(), new MealActionsFragment() }) {
			String url = server.host() + "p/meal/" + f.getClass().getSimpleName();
			PullableView pullable = (PullableView) show(f, url).getView().findViewById(R.id.fragment_webview_loadurl);
			WebView web = pullable.getWebView();
			assertEquals(url + "?city=" + Uri.encode(Utils.getCityName(home)), shadowOf(web).getLastLoadedUrl());
			assertTrue(shadowOf(web).getJavascriptInterface("yuefan") instanceof JS2AppInterface);
			((PullToRefreshLayout.OnRefreshListener) f).onPullToRefresh(pullable.getPullableView());
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(1, shadowOf(web).getReloadInvocations());
		}
	}

	@Test
	public void homePageHearsSwipes() {
		WebView web = ((PullableView) home.findViewById(R.id.fragment_webview_loadurl)).getWebView();
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 210, 0));
		assertEquals("javascript:appBridge.onSwipeRight()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void homePageHearsSwipesWithMoves() {
		WebView web = ((PullableView) home.findViewById(R.id.fragment_webview_loadurl)).getWebView();
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 150, 205, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 8, MotionEvent.ACTION_MOVE, 100, 205, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 210, 0));
		assertEquals("javascript:appBridge.onSwipeRight()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void favourListsNearbyDealsAndOpensOne() throws Exception {
		server.addMealFavour(39.92, 116.40, "{\"businessName\":\"Duck House\",\"comboNumberLeft\":3,\"supportBranchNumber\":1,"
				+ "\"presentCouponPrice\":20,\"closestBranchRegion\":\"Dongcheng\",\"comboListInfo\":{\"comboId\":42,"
				+ "\"comboName\":\"Duck for two\",\"comboCover\":\"\",\"presentPrice\":188,\"originalPrice\":258,\"comboPeople\":2}}");
		MealFavourFragment f = (MealFavourFragment) show(new MealFavourFragment(), null);
		PullableView pullable = (PullableView) f.getView().findViewById(R.id.fragment_home_mealfavour_list);
		f.onPullToRefresh(pullable.getPullableView());
		ListView list = pullable.getListView();
		TestApp.await(() -> list.getChildCount() == 1);
		assertEquals("Duck House", ((TextView) list.getChildAt(0).findViewById(R.id.home_mealfavour_name)).getText().toString());
		assertEquals("约饭专享168元", ((TextView) list.getChildAt(0).findViewById(R.id.home_mealfavour_favourprice)).getText().toString());
		list.getChildAt(0).findViewById(R.id.home_mealfavour_itemlayout).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(server.host() + "p/meal/favour/42", open.getStringExtra("url"));
	}

	@Test
	public void favourWithoutCoverOpens() throws Exception {
		server.addMealFavour(39.92, 116.40, "{\"businessName\":\"Noodle Bar\",\"comboNumberLeft\":1,\"supportBranchNumber\":1,"
				+ "\"presentCouponPrice\":5,\"closestBranchRegion\":\"Xicheng\",\"comboListInfo\":{\"comboId\":7,"
				+ "\"comboName\":\"Noodles\",\"presentPrice\":30,\"originalPrice\":40,\"comboPeople\":1}}");
		MealFavourFragment f = (MealFavourFragment) show(new MealFavourFragment(), null);
		PullableView pullable = (PullableView) f.getView().findViewById(R.id.fragment_home_mealfavour_list);
		f.onPullToRefresh(pullable.getPullableView());
		ListView list = pullable.getListView();
		TestApp.await(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.home_mealfavour_itemlayout).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(server.host() + "p/meal/favour/7", open.getStringExtra("url"));
	}
}
