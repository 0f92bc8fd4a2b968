package com.brivedor.meal.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.service.MyWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.MealServer;

/** Page URLs: the host setting survives setUrlHostApi; links in pages go through interceptUrl and getWebUrl. */
@RunWith(RobolectricTestRunner.class)
public class AppAttrAPITest {

	@Test
	public void pageLinksCarryTheCityOrOpenAsPublicList() throws Exception {
		Context ctx = TestApp.context();
		MealServer server = TestApp.server();
		server.stop(); // only its address is used
		Utils.saveCityName(ctx, "上海");
		AppAttrAPI.setUrlHostApi(ctx, true); // as LoginActivity does after sign-in
		String page = AppAttrAPI.from(ctx).MEALLISTS;
		assertEquals(server.host() + "p/meal/lists", page);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		MyWebViewClient client = new MyWebViewClient(activity, null);
		client.shouldOverrideUrlLoading(web, page);
		assertEquals(page + "?city=" + Uri.encode("上海"), shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, page + "?a=1&city=x");
		assertEquals(page + "?a=1&city=x", shadowOf(web).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(web, "http://example.com/p");
		assertEquals("http://example.com/p", shadowOf(web).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(web, page + "?publicList=1");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(page + "?publicList=1", next.getStringExtra("url"));
		assertEquals("http://example.com/p", shadowOf(web).getLastLoadedUrl());
	}
}
