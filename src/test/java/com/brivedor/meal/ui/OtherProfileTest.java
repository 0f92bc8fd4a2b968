package com.brivedor.meal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.ChatActivity;
import com.brivedor.meal.activity.PhotoPreViewActivity;
import com.brivedor.meal.utility.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {
	private static final String MEAL = "{\"title\":\"小龙坎火锅\",\"time\":\"2099-01-01 19:00:00\"}";
	private MealServer server;
	private long me, bob;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "wx-me", "Ann", "13800000000");
		bob = TestApp.account(server, "Bob");
		server.older().addPhoto(bob, "a");
		server.older().addPhoto(bob, "b");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.awaitCacheQuiet();
		server.stop();
	}

	/** Uses up today's invitations (3) on other accounts. */
	private void inviteThreeOthers() throws Exception {
		for (String name : new String[] { "Cat", "Dan", "Eve" })
			TestApp.call(server, me, "Contacts/invite?target_uid=" + TestApp.account(server, name) + "&id=" + me);
	}

	/** Bob's profile as Utils.enterUserView opens it, loaded. */
	private TabSelfActivity_kakao profile() throws Exception {
		return profile(bob);
	}

	private TabSelfActivity_kakao profile(long user) throws Exception {
		Utils.enterUserView(TestApp.context(), String.valueOf(user));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		TabSelfActivity_kakao page = Robolectric.buildActivity(TabSelfActivity_kakao.class, intent).setup().get();
		assertTrue(TestApp.await(() -> page.findViewById(R.id.user_view).getVisibility() == View.VISIBLE));
		return page;
	}

	private static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void profileShowsFieldsPhotosAndVisitors() throws Exception {
		long cat = TestApp.account(server, "Cat");
		TestApp.visit(server, bob, cat);
		TestApp.call(server, bob, "User/update?id=" + bob + "&city=3"); // 城市库的 id, 如 SelfEditNewActivity 发送
		TabSelfActivity_kakao page = profile();
		assertEquals("Bob", ((TextView) page.findViewById(R.id.et_name)).getText().toString());
		assertEquals("上海", ((TextView) page.findViewById(R.id.et_city)).getText().toString());
		assertEquals(String.valueOf(bob + 10000), ((TextView) page.findViewById(R.id.et_yuefanid)).getText().toString());
		GridView photos = (GridView) page.findViewById(R.id.gridview);
		assertEquals(2, photos.getAdapter().getCount());
		View visitors = ((LinearLayout) page.findViewById(R.id.visitors)).getChildAt(0);
		assertEquals(String.valueOf(me), visitors.findViewById(R.id.item1).getTag());
		assertEquals(String.valueOf(cat), visitors.findViewById(R.id.item2).getTag());

		photos.performItemClick(null, 1, 0);
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoPreViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) preview.getSerializableExtra("photos")).size());
		assertEquals(1, preview.getIntExtra("currentItem", -1));
	}

	@Test
	public void profileWithoutPhotosShowsAllVisitors() throws Exception {
		long cat = TestApp.account(server, "Cat");
		TestApp.visit(server, cat, bob);
		TabSelfActivity_kakao page = profile(cat);
		View visitors = ((LinearLayout) page.findViewById(R.id.visitors)).getChildAt(0);
		assertEquals(String.valueOf(me), visitors.findViewById(R.id.item1).getTag());
		assertEquals(String.valueOf(bob), visitors.findViewById(R.id.item2).getTag());
	}

	@Test
	public void inviteOnAProfileWithoutPhotosGoesOn() throws Exception {
		TabSelfActivity_kakao page = profile(TestApp.account(server, "Cat"));
		page.findViewById(R.id.btn_invitemeal).performClick(); // 我没有饭局: 先去选餐厅
		assertEquals(RestaurantListActivity.class.getName(), TestApp.next(page).getComponent().getClassName());
	}

	@Test
	public void followButtonFollowsByFollowState() throws Exception {
		server.older().follow(me, bob);
		TabSelfActivity_kakao page = profile();
		ImageView follow = (ImageView) page.findViewById(R.id.img_guanzhu);
		assertEquals(R.drawable.guanzhu_on, drawable(follow));
		follow.performClick();
		assertTrue(TestApp.await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.older().older(me).contains("\"follows\":[]"));
		assertEquals(R.drawable.guanzhu_off, drawable(follow));
		follow.performClick();
		assertTrue(TestApp.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(server.older().older(me).contains("\"follows\":[" + bob + "]"));
	}

	@Test
	public void reportIsPostedAndOverlongTextRefused() throws Exception {
		TabSelfActivity_kakao page = profile();
		page.findViewById(R.id.btn_other).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btn_persioninfo_itemreport_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.et_report_content);
		text.setText(new String(new char[51]).replace('\0', '骗'));
		dialog.findViewById(R.id.btn_report_confirm).performClick();
		assertEquals("字数太多哦！", ShadowToast.getTextOfLatestToast());
		text.setText("冒充别人");
		dialog.findViewById(R.id.btn_report_confirm).performClick();
		assertTrue(TestApp.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONArray reports = new JSONArray(server.older().reports());
		assertEquals(1, reports.length());
		assertEquals(String.valueOf(bob), reports.getJSONObject(0).getString("tarid"));
		assertEquals("冒充别人", reports.getJSONObject(0).getString("content"));
	}

	@Test
	public void talkOpensChatWithTheUserAndMealOpensTheirMeal() throws Exception {
		long cook = server.older().addMeal(bob, MEAL);
		TabSelfActivity_kakao page = profile();
		page.findViewById(R.id.btn_talk).performClick();
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, new JSONObject(chat.getStringExtra("chatto")).getLong("yuefanId"));
		TextView meal = (TextView) page.findViewById(R.id.txt_isyuefan);
		assertEquals(View.VISIBLE, meal.getVisibility());
		meal.performClick();
		Intent info = shadowOf(page).getNextStartedActivity();
		assertEquals(MealInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(String.valueOf(cook), info.getStringExtra("cookid"));
	}

	@Test
	public void invitationIsComposedSentAndOpensChat() throws Exception {
		server.older().addMeal(me, MEAL);
		TabSelfActivity_kakao page = profile();
		InvateMealMsgSendActivity send = compose(page);
		String text = ((TextView) send.findViewById(R.id.invatemeal_message)).getText().toString();
		assertTrue(text, text.startsWith("Hi~Bob,我是Ann ,"));
		send.findViewById(R.id.invatemeal_sendbtn).performClick();
		Intent chat = TestApp.next(send);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, new JSONObject(chat.getStringExtra("chatto")).getLong("yuefanId"));
		JSONObject sent = new JSONArray(server.older().invitations()).getJSONObject(0);
		assertEquals(bob, sent.getLong("to"));
		assertEquals(text, sent.getString("message"));
		EMConversation invitee = EMChatManager.getInstance().getConversation(String.valueOf(bob), String.valueOf(me));
		int received = invitee.getMsgCount();
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		assertEquals("邀约已发送~~", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(ChatActivity.class, chat).setup(); // opened again: not sent again
		assertEquals(received + 1, invitee.getMsgCount());
		assertEquals(text, ((TextMessageBody) invitee.getLastMessage().getBody()).getMessage());
		page.findViewById(R.id.btn_invitemeal).performClick(); // 刚邀约过: 不再问服务器
		assertEquals("你已经邀约过这个人", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks invite on the profile; returns the compose screen it starts (state 1). */
	private InvateMealMsgSendActivity compose(TabSelfActivity_kakao page) throws Exception {
		page.findViewById(R.id.btn_invitemeal).performClick();
		Intent intent = TestApp.next(page);
		assertEquals(InvateMealMsgSendActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("小龙坎火锅", intent.getStringExtra("cook_title"));
		return Robolectric.buildActivity(InvateMealMsgSendActivity.class, intent).setup().get();
	}

	@Test
	public void inviteButtonFollowsMyInviteState() throws Exception {
		TabSelfActivity_kakao page = profile();
		View invite = page.findViewById(R.id.btn_invitemeal);
		invite.performClick(); // 4: 我没有饭局
		assertEquals(RestaurantListActivity.class.getName(), TestApp.next(page).getComponent().getClassName());
		long past = server.older().addMeal(me, "{\"title\":\"过去的饭局\",\"time\":\"2000-01-01 19:00:00\"}");
		invite.performClick(); // 3: 饭局已过时间, 先结束它
		assertTrue(TestApp.await(() -> TestApp.dialogWith(R.id.main_dialog_confirm) != null));
		TestApp.dialogWith(R.id.main_dialog_confirm).findViewById(R.id.main_dialog_confirm).performClick();
		assertEquals(RestaurantListActivity.class.getName(), TestApp.next(page).getComponent().getClassName());
		assertTrue(server.older().meal(past).contains("\"closed\":true"));
		server.older().addMeal(me, MEAL);
		inviteThreeOthers();
		invite.performClick(); // 2: 今天已邀约 3 次: 分享可多邀约
		assertTrue(TestApp.await(() -> TestApp.dialogWith(R.id.sharetowx) != null));
	}

	@Test
	public void sendFollowsTheInviteReply() throws Exception {
		TabSelfActivity_kakao page = profile();
		page.findViewById(R.id.btn_invitemeal).performClick(); // 选好 Bob; 我没有饭局: 先去选餐厅
		TestApp.next(page);
		InvateMealMsgSendActivity send = Robolectric.buildActivity(InvateMealMsgSendActivity.class,
				new Intent(TestApp.context(), InvateMealMsgSendActivity.class).putExtra("cook_title", "")
						.putExtra("invate_name", "")).setup().get();
		send.findViewById(R.id.invatemeal_sendbtn).performClick(); // 4: 没有饭局
		assertEquals(RestaurantListActivity.class.getName(), TestApp.next(send).getComponent().getClassName());
		server.older().addMeal(me, MEAL);
		inviteThreeOthers();
		send.findViewById(R.id.invatemeal_sendbtn).performClick(); // 2: 今天已邀约 3 次: 分享到微信朋友圈
		assertTrue(TestApp.await(() -> TestApp.dialogWith(R.id.sharetowx) != null));
		TestApp.installWeChat();
		TestApp.dialogWith(R.id.sharetowx).findViewById(R.id.sharetowx).performClick();
		assertEquals("com.tencent.mm", TestApp.next(send).getComponent().getPackageName());
	}
}
