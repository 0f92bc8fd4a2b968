package com.brivedor.meal.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.MealSecretaryActivity;
import com.brivedor.meal.activity.WebLoadActivity;
import com.brivedor.meal.activity.WelcomeActivity;
import com.brivedor.meal.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMsgReceiverTest {

	@Test
	public void bindStoresChannelAndMessagesOpenTheirScreens() {
		Application app = (Application) TestApp.context();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(getMainLooper()).idle();
		assertFalse(Utils.getBDChannelId(app).isEmpty());

		PushManager.deliverMessage(app, "/p/secretary");
		shadowOf(getMainLooper()).idle();
		assertEquals(MealSecretaryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		PushManager.deliverMessage(app, "http://127.0.0.1/p/meal/3");
		shadowOf(getMainLooper()).idle();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1/p/meal/3", page.getStringExtra("url"));
	}
}
