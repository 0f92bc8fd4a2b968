package com.brivedor.meal.ui;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.baidu.android.pushservice.PushManager;
import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.db.NoticeManager;
import com.brivedor.meal.ui.service.ChatMessageReceiver;
import com.brivedor.meal.ui.service.TaskService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.MealServer;

/** The older Baidu push receiver, the Index poll and the receivers they feed (MsgReceiver -> activity.MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class PushAndServicesTest {
	private final Application app = (Application) TestApp.context();
	private MealServer server;
	private long me;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "me", "Me", "13800000001");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.awaitCacheQuiet();
		server.stop();
	}

	private String index() {
		return app.getSharedPreferences("meal_older", Context.MODE_PRIVATE).getString("index", "");
	}

	private static View dot(MainActivity main) {
		return ((GridView) main.findViewById(R.id.maincontent_bottommenu)).getChildAt(2).findViewById(R.id.bottom_msgnotice);
	}

	private void push(String message) {
		PushManager.deliverMessage(app, message);
		shadowOf(getMainLooper()).idle();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	@Test
	public void bindRegistersThePushIdsAndANoticePushSavesNoticesAndLightsTheDot() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PushManager.startWork(app, 0, "key");
		String channel = app.getSharedPreferences("pushservice", Context.MODE_PRIVATE).getString("channel_id", "");
		until(() -> server.older().older(me).contains("\"channel_id\":\"" + channel + "\""));
		long meal = server.older().addMeal(me, "{\"title\":\"火锅/三里屯\",\"time\":\"2099-12-31 19:00:00\"}");
		server.older().addComment(meal, TestApp.account(server, "Bob"), "好");
		assertEquals(View.GONE, dot(main).getVisibility());
		push("notice");
		assertEquals("有人评论你啦！快去看看吧", notification().extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		until(() -> dot(main).getVisibility() == View.VISIBLE);
		assertEquals(1, new NoticeManager(app).getUnReadMsdCount());
	}

	@Test
	public void applyAndPassRefreshTheIndexAndAClickOpensMainOnceBound() throws Exception {
		Intent click = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
		app.sendBroadcast(click);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		PushManager.startWork(app, 0, "key");
		push("hello");
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		push("apply");
		assertEquals("恭喜！您的约饭有人报名啦！快去看看吧", notification().extras.getString(Notification.EXTRA_TEXT));
		until(() -> index().contains("\"invitation\":0"));
		push("pass");
		assertEquals("恭喜！您的约饭申请被通过啦！快去看看吧", notification().extras.getString(Notification.EXTRA_TEXT));
		app.sendBroadcast(click);
		shadowOf(getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void taskServicePollsTheIndexAndRefreshesMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new NoticeManager(app).saveMealNotice("Bob", System.currentTimeMillis(), 0);
		assertEquals(View.GONE, dot(main).getVisibility());
		ServiceController<TaskService> service = Robolectric.buildService(TaskService.class).create();
		until(() -> dot(main).getVisibility() == View.VISIBLE);
		assertTrue(index().contains("\"notice\":0"));
		service.destroy();
	}

	@Test
	public void chatBroadcastOfTheOldClientIsTaken() {
		Intent chat = new Intent("com.brivedor.meal.chat").putExtra("message", new String[] { "100002@chat", "100002:{\"text\":\"hi\"}" });
		assertTrue(shadowOf(app).getReceiversForIntent(chat).stream().anyMatch(r -> r instanceof ChatMessageReceiver));
		app.sendBroadcast(chat);
		shadowOf(getMainLooper()).idle();
	}
}
