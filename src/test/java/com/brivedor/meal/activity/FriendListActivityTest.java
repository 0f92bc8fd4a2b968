package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.rowText;
import static com.brivedor.meal.TestApp.until;
import static com.brivedor.meal.activity.ChatSupport.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {
	private String me, bob;

	@Before
	public void setUp() throws Exception {
		me = ChatSupport.signIn();
		bob = ChatSupport.user("Bob");
	}

	@Test
	public void friendsTabAsksForContactsUploadsThemAndListsFriends() throws Exception {
		ChatSupport.contacts("Bob", "Nobody");
		ActivityController<MsgMainActivity> main = Robolectric.buildActivity(MsgMainActivity.class).setup();
		main.get().findViewById(R.id.activity_recentim_friends).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		EnableFriendsActivity enable = Robolectric.buildActivity(EnableFriendsActivity.class, next).setup().get();
		enable.findViewById(R.id.activity_enablefriends_open).performClick();
		until(enable::isFinishing);
		main.pause().resume();
		FriendListActivity friends = (FriendListActivity) main.get().getLocalActivityManager().getActivity("05");
		ListView lv = friends.findViewById(R.id.activity_friends_list);
		until(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Bob", rowText(lv, 0, R.id.yf_friendslist_item_name));
		assertEquals("Bob", rowText(lv, 0, R.id.yf_friendslist_item_friendnotice));
	}

	@Test
	public void withoutContactsPermissionItAsksToOpenSettingsAndUploadsOnReturn() throws Exception {
		ActivityController<EnableFriendsActivity> c = Robolectric.buildActivity(EnableFriendsActivity.class).setup();
		c.get().findViewById(R.id.activity_enablefriends_open).performClick();
		assertEquals(101, Utils.getUpLoadContactTime(TestApp.context()));
		assertEquals("需要通讯录权限~", ShadowToast.getTextOfLatestToast());
		c.get().findViewById(R.id.activity_enablefriends_open).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm).performClick();
		assertEquals("android.settings.SETTINGS", shadowOf(c.get()).getNextStartedActivity().getAction());
		ChatSupport.contacts("Bob");
		c.pause().resume();
		until(c.get()::isFinishing);
		assertTrue(Utils.getOpenContacts(TestApp.context()));
	}

	@Test
	public void filterKeepsMatchingFriendsOrSaysNone() throws Exception {
		ChatSupport.user("张三");
		ChatSupport.befriend("Bob", "张三");
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView lv = friends.findViewById(R.id.activity_friends_list);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		EditText filter = friends.findViewById(R.id.activity_friends_filter_edit);
		filter.setText("zhang");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("张三", rowText(lv, 0, R.id.yf_friendslist_item_name));
		filter.setText("zzz");
		assertEquals(View.VISIBLE, friends.findViewById(R.id.activity_friends_none).getVisibility());
		filter.setText("");
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void filterWithNoMatchGivesTheEmptyListNoHeight() throws Exception {
		ChatSupport.befriend("Bob");
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView lv = friends.findViewById(R.id.activity_friends_list);
		until(() -> lv.getAdapter() != null);
		((EditText) friends.findViewById(R.id.activity_friends_filter_edit)).setText("zzz");
		assertEquals(0, lv.getLayoutParams().height);
	}

	@Test
	public void shareToFriendSendsTheCardWhichOpensThePage() throws Exception {
		ChatSupport.befriend("Bob");
		String card = "{\"shareUrl\":\"" + ChatSupport.server.host() + "p/meal?id=1\",\"shareIcoUrl\":\"\",\"shareDescription\":\"Dinner\",\"shareTitle\":\"Meal\"}";
		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class,
				new Intent(TestApp.context(), FriendListActivity.class).putExtra("richText", card)).setup().get();
		ListView lv = friends.findViewById(R.id.activity_friends_list);
		until(() -> lv.getAdapter() != null);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.yf_friendslist_itemlayout).performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
		assertEquals("Meal", last(bob, me).getStringAttribute("shareTitle"));
		assertEquals(2, last(bob, me).getIntAttribute("yfType"));
		ListView chatLv = chat.findViewById(R.id.chat_lv);
		assertEquals("Meal", rowText(chatLv, 0, R.id.richtext_sharetitle));
		chatLv.getAdapter().getView(0, null, chatLv).findViewById(R.id.chat_lv_item_richtextlayout).performClick();
		assertEquals(ChatSupport.server.host() + "p/meal?id=1", shadowOf(chat).getNextStartedActivity().getStringExtra("url"));
	}
}
