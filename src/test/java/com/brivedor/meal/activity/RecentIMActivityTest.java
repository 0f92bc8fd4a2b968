package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.rowText;
import static com.brivedor.meal.activity.ChatSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.CustomSwipeListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecentIMActivityTest {
	private String me, bob;

	@Before
	public void setUp() throws Exception {
		me = ChatSupport.signIn();
		bob = ChatSupport.user("Bob");
	}

	@Test
	public void newMessagesListPinnedFirstUnreadClearsOnOpenSwipeDeletes() throws Exception {
		String carol = ChatSupport.user("Carol");
		Utils.saveChatConfig(TestApp.context(), "{\"topUserList\":[" + carol + "],\"ignoreUserList\":[]}");
		ActivityController<MsgMainActivity> main = Robolectric.buildActivity(MsgMainActivity.class).setup();
		RecentIMActivity recent = (RecentIMActivity) main.get().getLocalActivityManager().getActivity("04");
		send(carol, me, false, "first");
		Thread.sleep(5);
		send(bob, me, false, "second");
		ListView lv = recent.findViewById(R.id.contacts_msgs_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("first", rowText(lv, 0, R.id.contacts_contactmsg_lv_item_msg));
		assertEquals("Bob", rowText(lv, 1, R.id.contacts_contactmsg_lv_item_name));
		assertEquals("1", rowText(lv, 1, R.id.contacts_contactmsg_lv_item_notice));

		lv.performItemClick(null, 1, 1);
		Intent chat = shadowOf(recent).getNextStartedActivity();
		assertEquals(2, chat.getIntExtra("entrychat", 0));
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		main.pause().resume();
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.contacts_contactmsg_lv_item_notice).getVisibility());

		shadowOf(getMainLooper()).idle();
		View row = lv.getChildAt(0);
		int y = row.getTop() + row.getHeight() / 2;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 250 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } })
			lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		View delete = row.findViewById(R.id.delete_layout);
		assertEquals(delete.getWidth(), row.getScrollX());
		delete.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation(me, carol).getMsgCount());
		main.pause().stop().destroy();
		assertNull(CustomSwipeListView.mFocusedItemView); // the touched row does not outlive the screen
	}

	@Test
	public void messagesAreNotifiedAndAGroupIsListedUnderItsName() throws Exception {
		String id = String.valueOf(System.nanoTime());
		EMGroupManager.putGroup(id, "Dinner", bob, Arrays.asList(me));
		ActivityController<MsgMainActivity> main = Robolectric.buildActivity(MsgMainActivity.class).setup();
		RecentIMActivity recent = (RecentIMActivity) main.get().getLocalActivityManager().getActivity("04");
		NotificationManager nm = (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
		send(bob, me, false, "hello");
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("entrychat", 0));

		send(bob, id, true, "hey");
		n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Dinner", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bob:hey", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(id, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("groupChatId"));
		ListView lv = recent.findViewById(R.id.contacts_msgs_lv);
		assertEquals("Dinner", rowText(lv, 0, R.id.contacts_contactmsg_lv_item_name));
		assertEquals("Bob:hey", rowText(lv, 0, R.id.contacts_contactmsg_lv_item_msg));
		lv.performItemClick(null, 0, 0);
		assertEquals(id, shadowOf(recent).getNextStartedActivity().getStringExtra("groupChatId"));
	}
}
