package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.rowText;
import static com.brivedor.meal.TestApp.until;
import static com.brivedor.meal.activity.ChatSupport.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.utils.Utils;
import com.brivedor.meal.view.RoundedDrawable;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	private String me, bob;

	@Before
	public void setUp() throws Exception {
		me = ChatSupport.signIn();
		bob = ChatSupport.user("Bob");
	}

	private static TextView title(Activity a) {
		return a.findViewById(R.id.base_title_subname);
	}

	/** A group of the server stand-in's store, as CREATECHATGROUP makes it. */
	private static String group(String name, String owner, String... members) {
		String id = String.valueOf(System.nanoTime());
		EMGroupManager.putGroup(id, name, owner, Arrays.asList(members));
		return id;
	}

	private static ChatActivity groupChat(String id) {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(TestApp.context(), ChatActivity.class)
				.putExtra("entrychat", 1).putExtra("groupChatId", id)).setup().get();
		shadowOf(getMainLooper()).idle();
		return chat;
	}

	private static GroupChatSettingActivity settings(ChatActivity chat) throws Exception {
		chat.findViewById(R.id.base_title_btnrightll).performClick();
		GroupChatSettingActivity s = Robolectric.buildActivity(GroupChatSettingActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		GridView grid = s.findViewById(R.id.activity_groupchatsetting_groupmember);
		until(() -> grid.getAdapter() != null);
		return s;
	}

	/** Picks the named friend in SeleteGroupMemberActivity and presses 完成. */
	private static SeleteGroupMemberActivity pick(Intent intent, String name) throws Exception {
		SeleteGroupMemberActivity select = Robolectric.buildActivity(SeleteGroupMemberActivity.class, intent).setup().get();
		ListView lv = select.findViewById(R.id.activity_friends_list);
		until(() -> lv.getAdapter() != null);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (rowText(lv, i, R.id.yf_friendslist_item_name).equals(name))
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.yf_friendslist_itemlayout).performClick();
		select.findViewById(R.id.base_title_btnrightll).performClick();
		return select;
	}

	@Test
	public void newGroupWithAFriendOpensItsChatWhereMessagesGoBothWays() throws Exception {
		ChatSupport.befriend("Bob");
		ActivityController<MsgMainActivity> main = Robolectric.buildActivity(MsgMainActivity.class).setup();
		main.get().findViewById(R.id.activity_recentim_friends).performClick();
		main.get().findViewById(R.id.base_title_btnrightll).performClick();
		CreateChatGroupActivity create = Robolectric.buildActivity(CreateChatGroupActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		((EditText) create.findViewById(R.id.activity_creategroup_addname)).setText("Dinner");
		create.findViewById(R.id.base_title_btnrightll).performClick();
		IntentForResult next = shadowOf(create).getNextStartedActivityForResult();
		SeleteGroupMemberActivity select = pick(next.intent, "Bob");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		until(() -> "Dinner".equals(title(chat).getText().toString()));
		assertTrue(select.isFinishing());
		shadowOf(create).receiveResult(next.intent, shadowOf(select).getResultCode(), null);
		assertTrue(create.isFinishing());

		((EditText) chat.findViewById(R.id.chat_input_msg)).setText("welcome");
		chat.findViewById(R.id.chat_input_send).performClick();
		EMGroup g = null;
		for (String id : EMChatManager.getInstance().getAllConversations(bob).keySet())
			g = EMGroupManager.getGroup(id);
		assertEquals(Arrays.asList(me, bob), g.getMembers());
		assertEquals("Dinner", last(bob, g.getGroupId()).getStringAttribute("groupName"));
		ChatSupport.send(bob, g.getGroupId(), true, "thanks");
		ListView lv = chat.findViewById(R.id.chat_lv);
		assertEquals("thanks", rowText(lv, 1, R.id.chat_lv_item_text));

		FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
		ListView groups = friends.findViewById(R.id.activity_groups_list);
		until(() -> groups.getAdapter() != null);
		assertEquals("Dinner", rowText(groups, 0, R.id.yf_friendslist_item_name));
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.yf_friendslist_itemlayout).performClick();
		assertEquals(g.getGroupId(), shadowOf(friends).getNextStartedActivity().getStringExtra("groupChatId"));
	}

	@Test
	public void ownerAddsAndRemovesMembersAndTheGroupIsTold() throws Exception {
		String carol = ChatSupport.user("Carol");
		ChatSupport.befriend("Bob", "Carol");
		String id = group("Dinner", me, bob);
		ChatActivity chat = groupChat(id);
		GroupChatSettingActivity s = settings(chat);
		GridView grid = s.findViewById(R.id.activity_groupchatsetting_groupmember);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		SeleteGroupMemberActivity add = pick(shadowOf(s).getNextStartedActivity(), "Carol");
		until(add::isFinishing);
		assertEquals(Arrays.asList(me, bob, carol), EMGroupManager.getGroup(id).getMembers());
		assertEquals("Me邀请 Carol 加入了群聊", last(carol, id).getStringAttribute("groupStatus"));

		grid.performItemClick(null, 3, 3);
		SeleteGroupMemberActivity remove = pick(shadowOf(s).getNextStartedActivity(), "Bob");
		until(remove::isFinishing);
		assertEquals(Arrays.asList(me, carol), EMGroupManager.getGroup(id).getMembers());
		assertEquals("Bob 被移除群聊", last(carol, id).getStringAttribute("groupStatus"));
	}

	@Test
	public void removingAgainOffersTheSameMembers() throws Exception {
		GroupChatSettingActivity s = settings(groupChat(group("Dinner", me, bob, ChatSupport.user("Carol"))));
		GridView grid = s.findViewById(R.id.activity_groupchatsetting_groupmember);
		int minus = grid.getAdapter().getCount() - 1;
		for (int i = 0; i < 2; i++) { // the picker is left without picking, then "-" again
			grid.performItemClick(null, minus, minus);
			SeleteGroupMemberActivity select = Robolectric.buildActivity(SeleteGroupMemberActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
			ListView lv = select.findViewById(R.id.activity_friends_list);
			until(() -> lv.getAdapter() != null);
			assertEquals(2, lv.getAdapter().getCount());
		}
	}

	@Test
	public void settingsRenameShowQrAndSyncMuteAndPin() throws Exception {
		String id = group("Dinner", me, bob);
		ChatActivity chat = groupChat(id);
		GroupChatSettingActivity s = settings(chat);
		assertEquals("Dinner", ((TextView) s.findViewById(R.id.activity_groupchatsetting_groupname)).getText().toString());

		s.findViewById(R.id.activity_groupchatsetting_groupnamelayout).performClick();
		IntentForResult edit = shadowOf(s).getNextStartedActivityForResult();
		EditNameActivity name = Robolectric.buildActivity(EditNameActivity.class, edit.intent).setup().get();
		assertEquals("Dinner", ((EditText) name.findViewById(R.id.activity_editname_inputname)).getText().toString());
		((EditText) name.findViewById(R.id.activity_editname_inputname)).setText("Supper");
		name.findViewById(R.id.base_title_btnrightll).performClick();
		shadowOf(s).receiveResult(edit.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
		until(() -> "Supper".equals(EMGroupManager.getGroup(id).getGroupName()));
		until(() -> "Supper".equals(title(chat).getText().toString()));
		assertEquals("Me将群名称修改成 “Supper”", last(bob, id).getStringAttribute("groupStatus"));

		s.findViewById(R.id.activity_groupchatsetting_groupqrcode).performClick();
		GroupQRCodeActivity qr = Robolectric.buildActivity(GroupQRCodeActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
		until(() -> ((ImageView) qr.findViewById(R.id.activity_groupqrcode_parent)).getDrawable() instanceof RoundedDrawable);

		s.findViewById(R.id.activity_groupchatsetting_nodisturb).performClick();
		s.findViewById(R.id.activity_groupchatsetting_sticktop).performClick();
		s.findViewById(R.id.base_title_btnleftll).performClick();
		until(s::isFinishing);
		String config = ChatSupport.server.account(Long.parseLong(me));
		assertTrue(config, config.contains("\"topUserList\":[" + id + "],\"ignoreUserList\":[" + id + "]"));
		assertTrue(Utils.getChatConfig(TestApp.context()).contains("\"ignoreUserList\":[" + id + "]"));
	}

	@Test
	public void qrCodeShowsTheNewNameAfterARename() throws Exception {
		GroupChatSettingActivity s = settings(groupChat(group("Dinner", me, bob)));
		s.findViewById(R.id.activity_groupchatsetting_groupnamelayout).performClick();
		IntentForResult edit = shadowOf(s).getNextStartedActivityForResult();
		shadowOf(s).receiveResult(edit.intent, 10020, new Intent().putExtra("editName", "Supper"));
		s.findViewById(R.id.activity_groupchatsetting_groupqrcode).performClick();
		assertEquals("Supper", shadowOf(s).getNextStartedActivity().getStringExtra("groupNameTxt"));
	}

	@Test
	public void memberLeavesAndOwnerDissolves() throws Exception {
		String theirs = group("Lunch", bob, me), mine = group("Dinner", me, bob);
		GroupChatSettingActivity s = settings(groupChat(theirs));
		assertEquals("退出群聊", ((TextView) s.findViewById(R.id.activity_groupchatsetting_dealgroup)).getText().toString());
		s.findViewById(R.id.activity_groupchatsetting_dealgroup).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		until(() -> !EMGroupManager.getGroup(theirs).getMembers().contains(me));
		until(() -> shadowOf(s).peekNextStartedActivity() != null);
		assertEquals(2, shadowOf(s).getNextStartedActivity().getIntExtra("msgType", 0));

		ChatActivity chat = groupChat(mine);
		GroupChatSettingActivity owner = settings(chat);
		assertEquals("解散群聊", ((TextView) owner.findViewById(R.id.activity_groupchatsetting_dealgroup)).getText().toString());
		owner.findViewById(R.id.activity_groupchatsetting_dealgroup).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		until(() -> EMGroupManager.getGroup(mine) == null);
		until(chat::isFinishing);
	}

	@Test
	public void joinAGroupOpensItsChat() throws Exception {
		String id = group("Dinner", bob);
		JoinGroupChatActivity join = Robolectric.buildActivity(JoinGroupChatActivity.class, new Intent(TestApp.context(), JoinGroupChatActivity.class)
				.putExtra("hXGroupJsonStr", "{\"hxGroupId\":\"" + id + "\",\"groupName\":\"Dinner\"}")).setup().get();
		assertEquals("Dinner", ((TextView) join.findViewById(R.id.activity_joingroupchat_groupname)).getText().toString());
		join.findViewById(R.id.activity_joingroupchat_tojoin).performClick();
		until(join::isFinishing);
		assertTrue(EMGroupManager.getGroup(id).getMembers().contains(me));
		Intent next = shadowOf(join).getNextStartedActivity();
		assertEquals(id, next.getStringExtra("groupChatId"));
		assertEquals(1, next.getIntExtra("entrychat", 0));
	}
}
