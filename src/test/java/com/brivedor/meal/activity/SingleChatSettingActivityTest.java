package com.brivedor.meal.activity;

import static com.brivedor.meal.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SingleChatSettingActivityTest {
	private String me, bob;

	@Before
	public void setUp() throws Exception {
		me = ChatSupport.signIn();
		bob = ChatSupport.user("Bob");
	}

	private ActivityController<SingleChatSettingActivity> open() throws InterruptedException {
		ChatActivity chat = ChatSupport.chatWith(bob, "Bob");
		chat.findViewById(R.id.base_title_btnrightll).performClick();
		ActivityController<SingleChatSettingActivity> c = Robolectric.buildActivity(SingleChatSettingActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		until(() -> ReflectionHelpers.<Boolean>getField(c.get(), "mIsBlackList")); // the black list is read off the main thread
		return c;
	}

	private static boolean blacklisted(String user) {
		try {
			return EMContactManager.getInstance().getBlackListUsernamesFromServer().contains(user);
		} catch (EaseMobException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void pinIsSavedAndSyncedWhenLeaving() throws Exception {
		ActivityController<SingleChatSettingActivity> c = open();
		c.get().findViewById(R.id.activity_singlechatsetting_sticktop).performClick();
		c.pause();
		assertTrue(Utils.getChatConfig(TestApp.context()).contains("\"topUserList\":[" + bob + "]"));
		until(() -> ChatSupport.server.account(Long.parseLong(me)).contains("\"topUserList\":[" + bob + "]"));
	}

	@Test
	public void blacklistedUserCannotSendUntilRemoved() throws Exception {
		ActivityController<SingleChatSettingActivity> c = open();
		c.get().findViewById(R.id.activity_singlechatsetting_toblacklist).performClick();
		until(() -> blacklisted(bob));
		try {
			ChatSupport.send(bob, me, false, "spam");
			fail();
		} catch (EaseMobException expected) {
		}
		c.get().findViewById(R.id.activity_singlechatsetting_toblacklist).performClick();
		until(() -> !blacklisted(bob));
		ChatSupport.send(bob, me, false, "sorry");
		assertEquals(1, EMChatManager.getInstance().getConversation(me, bob).getMsgCount());
	}

	@Test
	public void reportAsksForAReason() throws Exception {
		ActivityController<SingleChatSettingActivity> c = open();
		c.get().findViewById(R.id.activity_singlechatsetting_toreport).performClick();
		LinearLayout reasons = ShadowDialog.getLatestDialog().findViewById(R.id.menulist_layout);
		reasons.getChildAt(0).performClick();
		assertEquals("你举报的原因是:广告", ShadowToast.getTextOfLatestToast());
	}
}
