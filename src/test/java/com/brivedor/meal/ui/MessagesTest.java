package com.brivedor.meal.ui;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.rowText;
import static com.brivedor.meal.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.api.InvateMeal;
import com.brivedor.meal.api.MsgSecretary;
import com.brivedor.meal.db.InvateMealManager;
import com.brivedor.meal.event.ObtainLocationEvent;
import com.brivedor.meal.manager.handle.ObtainLocationHandler;
import com.brivedor.meal.utility.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.MealServer;

/** The older messages side: conversations, 小秘书, meal invitations received, contacts. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/** A meal at a restaurant in 三里屯, the title as RestaurantNSendActivity sends it (name/region). */
	private static final String MEAL = "{\"title\":\"小龙坎火锅/三里屯\",\"time\":\"2099-12-31 19:00:00\",\"latitude\":\"39.9365\",\"longitude\":\"116.4551\",\"choose\":\"AA\"}";
	private MealServer server;
	private long me, bob, carol;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "me", "Me", "13800000001");
		bob = TestApp.account(server, "Bob", "13800000002");
		carol = TestApp.account(server, "Carol", "13800000003");
		EMChatManager.getInstance().getAllConversations(String.valueOf(me)).clear();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
		ObtainLocationEvent.locationStartBean = null;
		TestApp.awaitCacheQuiet();
		server.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void message(long from, String text) throws Exception {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.setFrom(String.valueOf(from));
		m.setReceipt(EMChatManager.getInstance().getCurrentUser());
		m.addBody(new TextMessageBody(text));
		m.setAttribute("UserName", new JSONObject(server.account(from)).getString("nickname"));
		EMChatManager.getInstance().sendMessage(m);
		Thread.sleep(5);
	}

	@Test
	public void conversationsSecretaryHeaderChatAndContacts() throws Exception {
		message(bob, "hi");
		message(carol, "hello");
		TestApp.call(server, bob, "Relation/attention?fid=" + me);
		ActivityController<TabContactsActivity> tabs = Robolectric.buildActivity(TabContactsActivity.class).setup();
		TabContactsActivity tab = tabs.get();
		TextView near = tab.findViewById(R.id.secretary_item_nearcontent);
		until(() -> near.getText().length() > 0);
		assertEquals("Bob关注了你", near.getText().toString());
		ListView lv = tab.findViewById(R.id.contacts_msgs_lv);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Carol", rowText(lv, 1, R.id.contacts_contactmsg_lv_item_name));

		lv.performItemClick(null, 2, 2);
		Intent chat = shadowOf(tab).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(bob), new JSONObject(chat.getStringExtra("chatto")).getString("yuefanId"));
		ChatActivity answer = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		((EditText) answer.findViewById(R.id.chat_input_msg)).setText("ok");
		answer.findViewById(R.id.chat_input_send).performClick();
		tabs.pause().resume(); // the answered conversation is the newest and keeps its name
		assertEquals("Bob", rowText(lv, 1, R.id.contacts_contactmsg_lv_item_name));
		lv.performItemClick(null, 1, 1);
		assertEquals("Bob", new JSONObject(shadowOf(tab).getNextStartedActivity().getStringExtra("chatto")).getString("nickname"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.contacts_msg_item_del).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(1, EMChatManager.getInstance().getAllConversations(String.valueOf(me)).size());

		tab.findViewById(R.id.btn_right).performClick();
		assertEquals(MyContactsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secretaryPagesOlderMessagesOnPullUntilTheEnd() throws Exception {
		long cookid = server.older().addMeal(me, MEAL);
		for (int i = 0; i < 11; i++)
			server.older().addComment(cookid, bob, "好" + i);
		ActivityController<TabContactsActivity> tab = Robolectric.buildActivity(TabContactsActivity.class).setup();
		View newnew = tab.get().findViewById(R.id.secretary_newnew);
		until(() -> newnew.getVisibility() == View.VISIBLE);
		ListView msgs = tab.get().findViewById(R.id.contacts_msgs_lv);
		msgs.getAdapter().getView(0, null, msgs).performClick();
		Intent open = shadowOf(tab.get()).getNextStartedActivity();
		assertEquals(MsgSecretaryActivity.class.getName(), open.getComponent().getClassName());
		MsgSecretaryActivity sec = Robolectric.buildActivity(MsgSecretaryActivity.class, open).setup().get();
		ListView lv = sec.findViewById(R.id.activity_msg_secretary_lists);
		until(() -> lv.getAdapter().getCount() == 11);
		pull(lv);
		until(() -> lv.getAdapter().getCount() == 12);
		pull(lv);
		assertEquals("没有更多消息...", ShadowToast.getTextOfLatestToast());
		tab.pause().resume();
		until(() -> newnew.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void secretaryReturnKeepsTheLoadedPage() throws Exception {
		long cookid = server.older().addMeal(me, MEAL);
		for (int i = 0; i < 11; i++)
			server.older().addComment(cookid, bob, "好" + i);
		ActivityController<MsgSecretaryActivity> sec = Robolectric.buildActivity(MsgSecretaryActivity.class).setup();
		ListView lv = sec.get().findViewById(R.id.activity_msg_secretary_lists);
		until(() -> lv.getAdapter().getCount() == 11);
		sec.pause().resume(); // no next page unasked
		TestApp.awaitCacheQuiet();
		shadowOf(getMainLooper()).idle();
		assertEquals(11, lv.getAdapter().getCount());
	}

	@Test
	public void eachSecretaryStateOpensWhatItNames() throws Exception {
		TestApp.call(server, bob, "Relation/attention?fid=" + me); // 13
		server.older().addMeal(bob, MEAL);
		TestApp.call(server, bob, "Contacts/invite?id=" + bob + "&target_uid=" + me); // 15
		TestApp.call(server, me, "CookInvitation/invitationAgree?invitationuid=" + bob + "&id=" + new JSONArray(server.older().invitations()).getJSONObject(0).getString("id"));
		server.older().addMeal(bob, MEAL); // 16: Bob's first meal is over
		long cookid = server.older().addMeal(me, MEAL);
		server.older().addComment(cookid, bob, "好"); // 12
		TestApp.call(server, me, "Contacts/invite?id=" + me + "&target_uid=" + bob);
		TestApp.call(server, bob, "CookInvitation/invitationAgree?invitationuid=" + me + "&id=" + new JSONArray(server.older().invitations()).getJSONObject(0).getString("id")); // 11
		MsgSecretaryActivity sec = Robolectric.buildActivity(MsgSecretaryActivity.class).setup().get();
		ListView lv = sec.findViewById(R.id.activity_msg_secretary_lists);
		until(() -> lv.getAdapter().getCount() == 6);
		Map<String, String> opens = new TreeMap<>();
		Map<String, View> rows = new HashMap<>();
		for (int i = 1; i < 6; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			rows.put(((MsgSecretary) lv.getAdapter().getItem(i)).state, row);
			row.findViewById(R.id.activity_msg_secretary_infoclick).performClick();
			Intent next = shadowOf(sec).getNextStartedActivity();
			opens.put(((MsgSecretary) lv.getAdapter().getItem(i)).state, next == null ? ShadowToast.getTextOfLatestToast()
					: next.getComponent().getShortClassName() + " " + (next.getData() == null ? next.getStringExtra("cookid") : next.getData().getQueryParameter("userid")));
		}
		assertEquals("{11=饭局已取消~~, 12=.ui.MealInfoActivity " + cookid + ", 13=.ui.TabSelfActivity_kakao " + bob
				+ ", 15=.ui.InvatedMealActivity null, 16=该饭局已结束，请柬取消~~}", opens.toString());

		Utils.saveMealInvateAgreeId(sec, "3"); // 11 opens the messages once
		rows.get("11").findViewById(R.id.activity_msg_secretary_infoclick).performClick();
		assertEquals(TabContactsActivity.class.getName(), shadowOf(sec).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5", Utils.getMealInvateAgreeId(sec));
		TextView name = rows.get("16").findViewById(R.id.activity_msg_secretary_itusername);
		((Spanned) name.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(name);
		assertEquals(String.valueOf(bob), shadowOf(sec).getNextStartedActivity().getData().getQueryParameter("userid"));
	}

	@Test
	public void invitationsNearMeAcceptShowsThePhoneAndChats() throws Exception {
		for (long inviter : new long[] { bob, carol }) {
			server.older().addMeal(inviter, MEAL);
			TestApp.call(server, inviter, "Contacts/invite?id=" + inviter + "&target_uid=" + me + "&message=" + new JSONObject(server.account(inviter)).getString("nickname"));
		}
		System.setProperty("location.lat", "39.9087"); // 国贸, as the home screen locates
		System.setProperty("location.lon", "116.4597");
		new ObtainLocationHandler(TestApp.context(), null, l -> { }).startLocate(false);
		shadowOf(getMainLooper()).idle();
		InvatedMealActivity inv = Robolectric.buildActivity(InvatedMealActivity.class).setup().get();
		ListView lv = inv.findViewById(R.id.activity_invatemeal_lists);
		until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("饭局邀约2", ((TextView) inv.findViewById(R.id.title)).getText().toString());
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("Bob", text(row, R.id.invitation_meal_message));
		assertEquals("3.12km", text(row, R.id.invitation_meal_distance));

		row.findViewById(R.id.invitation_meal_agree).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.main_dialog_confirm).performClick();
		until(() -> "13800000002".equals(rowText(lv, 2, R.id.invitation_meal_phone)));
		assertTrue(server.older().invitations().contains("\"agreed\":true"));
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.invitation_meal_phone).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_dialog_message)).getText().toString().contains("13800000002"));
		row.findViewById(R.id.invitation_meal_chat).performClick();
		assertEquals(String.valueOf(bob), new JSONObject(shadowOf(inv).getNextStartedActivity().getStringExtra("chatto")).getString("yuefanId"));
	}

	@Test
	public void invitationsAgreedRowInAReusedViewAsksNothing() throws Exception {
		server.older().addMeal(bob, MEAL);
		TestApp.call(server, bob, "Contacts/invite?id=" + bob + "&target_uid=" + me);
		TestApp.call(server, me, "CookInvitation/invitationAgree?invitationuid=" + bob + "&id=" + new JSONArray(server.older().invitations()).getJSONObject(0).getString("id"));
		server.older().addMeal(carol, MEAL);
		TestApp.call(server, carol, "Contacts/invite?id=" + carol + "&target_uid=" + me);
		InvatedMealActivity inv = Robolectric.buildActivity(InvatedMealActivity.class).setup().get();
		ListView lv = inv.findViewById(R.id.activity_invatemeal_lists);
		until(() -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(1, null, lv); // Carol's, not yet agreed
		lv.getAdapter().getView(2, row, lv); // the same view now shows Bob's, agreed
		assertEquals("已同意", text(row, R.id.invitation_meal_agree));
		row.findViewById(R.id.invitation_meal_agree).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void invitationIsKeptInTheDatabase() {
		InvateMeal meal = new InvateMeal();
		meal.id = "7";
		meal.name = "Bob";
		meal.distance = 1.5;
		new InvateMealManager(TestApp.context()).saveInvateMealData(meal);
		List<InvateMeal> saved = new InvateMealManager(TestApp.context()).getInvateMeal();
		assertEquals(1, saved.size());
		assertEquals("7", saved.get(0).id);
		assertEquals("Bob", saved.get(0).name);
		assertEquals(1.5, saved.get(0).distance, 0);
	}

	@Test
	public void invitationsPageToTheEnd() throws Exception {
		for (int i = 0; i < 11; i++) {
			long u = TestApp.account(server, "U" + i);
			server.older().addMeal(u, MEAL);
			TestApp.call(server, u, "Contacts/invite?id=" + u + "&target_uid=" + me);
		}
		InvatedMealActivity inv = Robolectric.buildActivity(InvatedMealActivity.class).setup().get();
		ListView lv = inv.findViewById(R.id.activity_invatemeal_lists);
		until(() -> lv.getAdapter().getCount() == 11);
		pull(lv); // the first page again
		assertEquals(11, lv.getAdapter().getCount());
		assertFalse(Utils.isBooleanFlag(inv));
		scrollToEnd(lv);
		until(() -> lv.getAdapter().getCount() == 12);
		assertTrue(Utils.isBooleanFlag(inv));
		scrollToEnd(lv);
		until(() -> "亲，已经是全部的邀约了~~".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(lv, "mOnScrollListener")).onScrollStateChanged(lv, 0);
	}

	@Test
	public void searchFollowsAndUnfollowsFromTheList() throws Exception {
		TestApp.account(server, "Bobby");
		TestApp.account(server, "Zed"); // no phone: no match for a keyword without digits
		ContactsSearchActivity search = Robolectric.buildActivity(ContactsSearchActivity.class).setup().get();
		EditText input = search.findViewById(R.id.contacts_search);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND); // an empty keyword is not searched
		assertNull(ShadowDialog.getLatestDialog());
		input.setText("Bob");
		search.findViewById(R.id.contects_serch_input).performClick();
		ListView lv = search.findViewById(R.id.contacts_search_lv);
		until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Bobby", rowText(lv, 1, R.id.contacts_search__lv_item_name));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.contacts_search_lv_item_guanzhu).performClick();
		until(() -> server.older().older(me).contains("\"follows\":[" + bob + "]"));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("已关注", text(row, R.id.contacts_search_lv_item_guanzhu));
		row.findViewById(R.id.contacts_search_lv_item_guanzhu).performClick();
		until(() -> server.older().older(me).contains("\"follows\":[]"));
	}

	@Test
	public void myContactsListsFriendsAndFans() throws Exception {
		server.older().follow(me, bob);
		server.older().follow(bob, me);
		server.older().follow(carol, me);
		MyContactsActivity contacts = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		ListView lv = contacts.findViewById(R.id.mycontacts_lv);
		until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("Bob", rowText(lv, 0, R.id.contacts_lv_item_name));
		contacts.findViewById(R.id.mycontacts_fans).performClick();
		until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Carol", rowText(lv, 1, R.id.contacts_lv_item_name));
		lv.getAdapter().getView(1, null, lv).performClick();
		assertEquals(String.valueOf(carol), new JSONObject(shadowOf(contacts).getNextStartedActivity().getStringExtra("chatto")).getString("yuefanId"));
	}

	@Test
	public void phoneBookNumbersWithAccountsCanBeFollowed() throws Exception {
		shadowOf(TestApp.context().getContentResolver()).setCursor(Phone.CONTENT_URI, new PhoneBook("Bob", "138-0000-0002", "Eve", null, "Dan", "13900000009"));
		PhoneContactsActivity phone = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
		ListView lv = phone.findViewById(R.id.phonecontacts_lv);
		until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("13900000009", rowText(lv, 1, R.id.contacts_lv_item_tel));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.contacts_guanzhu).performClick();
		until(() -> server.older().older(me).contains("\"follows\":[" + bob + "]"));
	}

	/** The phone book as the screen reads it (Phone.CONTENT_URI): name, number pairs. */
	private static class PhoneBook extends BaseCursor {
		private final String[] rows;
		private int row = -2;

		PhoneBook(String... rows) {
			this.rows = rows;
		}

		@Override
		public boolean moveToNext() {
			return (row += 2) < rows.length;
		}

		@Override
		public String getString(int column) {
			return rows[row + column];
		}

		@Override
		public void close() {
		}
	}

	/** Pulls the list down past its header; waits until the refresh has ended and what it asked for is shown. */
	private static void pull(ListView lv) throws InterruptedException {
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 10 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
		TextView tips = lv.getAdapter().getView(0, null, lv).findViewById(R.id.text_tips);
		until(() -> "下拉刷新".contentEquals(tips.getText()));
		TestApp.awaitCacheQuiet();
		shadowOf(getMainLooper()).idle();
	}
}
