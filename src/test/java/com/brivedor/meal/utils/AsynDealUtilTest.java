package com.brivedor.meal.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.MyselfCodesActivity;
import com.brivedor.meal.interfaces.IResultDataListener;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubserver.MealServer;

/** The network plumbing (AsynDealUtil over AppAttrAPI's URLs) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AsynDealUtilTest {
	private final Context ctx = TestApp.context();
	private final Map<Integer, Object> replies = new HashMap<>(); // tag -> JSONObject reply or HTTP status
	private final IResultDataListener listener = new IResultDataListener() {
		public void dealData(int tag, JSONObject reply) {
			replies.put(tag, reply);
		}

		public void failedRequest(int tag, int status) {
			replies.put(tag, status);
		}
	};
	private MealServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper until the reply of tag has arrived (at most 10 s). */
	private Object reply(int tag) throws InterruptedException {
		TestApp.await(() -> replies.containsKey(tag));
		return replies.get(tag);
	}

	@Test
	public void everyEndpointOfAppAttrAPIIsServed() throws Exception {
		AppAttrAPI api = AppAttrAPI.from(ctx);
		int tag = 0;
		for (Field f : AppAttrAPI.class.getFields()) {
			Object url = f.get(api);
			if (url instanceof String && ((String) url).startsWith(server.host() + "api/")) {
				AsynDealUtil.byAsyncHttpClientPost(ctx, (String) url, new RequestParams(), ++tag, listener);
				assertTrue(f.getName(), reply(tag) instanceof JSONObject);
			}
		}
		assertEquals(26, tag);
	}

	@Test
	public void goodReplyReachesDealDataWithItsDataAndServerTime() throws Exception {
		TestApp.signIn(server, "wx-a", "A", "13800000001");
		AsynDealUtil.timeDelay = Long.MIN_VALUE;
		RequestParams params = new RequestParams();
		params.put("mealContent", "[{\"type\":1,\"value\":\"饭\"}]");
		params.put("yuefanToken", Utils.getToken(ctx));
		AsynDealUtil.byAsyncHttpClientPost(ctx, AppAttrAPI.from(ctx).REQCREATEMEAL, params, 1008, listener);

		JSONObject reply = (JSONObject) reply(1008);
		assertEquals(0, reply.getInt("status"));
		assertEquals("[{\"type\":1,\"value\":\"饭\"}]", server.mealContent(reply.getString("data")));
		assertTrue(Math.abs(AsynDealUtil.timeDelay) < 60000);
	}

	@Test
	public void jsonBodyReachesTheServer() throws Exception {
		TestApp.signIn(server, "wx-a", "A", "13800000001");
		JSONObject body = new JSONObject().put("yuefanToken", Utils.getToken(ctx)).put("contactValue", "[\"13800000002\"]");
		AsynDealUtil.byAsyncHttpClientPostBody(ctx, AppAttrAPI.from(ctx).REQUPLOADCONTACTPHONE, "application/json",
				new StringEntity(body.toString(), "utf-8"), 10010020, listener);

		assertEquals(0, ((JSONObject) reply(10010020)).getInt("status"));
	}

	@Test
	public void httpErrorsReachFailedRequest() throws Exception {
		AsynDealUtil.byAsyncHttpClientPost(ctx, server.host() + "api/none", new RequestParams(), 1, listener);
		assertEquals(404, reply(1));

		server.stop(); // no server: status 0 and the network toast
		AsynDealUtil.byAsyncHttpClientPost(ctx, AppAttrAPI.from(ctx).REQCREATEMEAL, new RequestParams(), 2, listener);
		assertEquals(0, reply(2));
		assertEquals("数据请求失败，请查看网络是否正常...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredLoginOpensLoginActivity() throws Exception {
		Utils.saveAccountInfo(ctx, "{\"yuefanId\":1,\"yuefanToken\":\"expired\",\"phoneId\":\"13800000001\"}");
		MyselfCodesActivity codes = Robolectric.buildActivity(MyselfCodesActivity.class).setup().get();

		TestApp.await(() -> shadowOf(codes).peekNextStartedActivity() != null);
		Intent next = shadowOf(codes).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
