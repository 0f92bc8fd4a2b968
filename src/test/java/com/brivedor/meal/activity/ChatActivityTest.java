package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static com.brivedor.meal.TestApp.until;
import static com.brivedor.meal.activity.ChatSupport.chatWith;
import static com.brivedor.meal.activity.ChatSupport.last;
import static com.brivedor.meal.activity.ChatSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.bean.PhotoModel;
import com.brivedor.meal.service.VoicePlayClickListener;
import com.brivedor.meal.utils.Utils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	private String me, bob;

	@Before
	public void setUp() throws Exception {
		me = ChatSupport.signIn();
		bob = ChatSupport.user("Bob");
	}

	@Test
	public void textWithEmojiReachesTheOtherUserAndTheirReplyShows() throws Exception {
		ChatActivity chat = chatWith(bob, "Bob");
		EditText input = chat.findViewById(R.id.chat_input_msg);
		input.setText("hello ");
		chat.findViewById(R.id.chat_expression).performClick();
		shadowOf(getMainLooper()).idle();
		GridView page1 = (GridView) ((ViewPager) chat.findViewById(R.id.vPager)).getChildAt(0);
		page1.performItemClick(null, 1, 1);
		chat.findViewById(R.id.chat_input_send).performClick();
		assertEquals("hello f001", ((TextMessageBody) last(bob, me).getBody()).getMessage());
		assertEquals("", input.getText().toString());

		send(bob, me, false, "hi back");
		ListView lv = chat.findViewById(R.id.chat_lv);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("hi back", TestApp.rowText(lv, 1, R.id.chat_lv_item_text));
		CharSequence shown = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.chat_lv_item_text)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void imageFromAlbumIsSentAndOpensBig() throws Exception {
		ChatActivity chat = chatWith(bob, "Bob");
		chat.findViewById(R.id.chat_input_image).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(1, pick.intent.getIntExtra("photoType", 0));
		PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
		until(() -> selector.findViewById(R.id.gv_photos_loading).getVisibility() == View.GONE);
		File img = new File(TestApp.context().getCacheDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PhotoModel photo = new PhotoModel();
		photo.setOriginalPath(img.getPath());
		selector.onCheckedChanged(photo, new CheckBox(selector), true);
		selector.findViewById(R.id.base_title_btnrightll).performClick();
		shadowOf(chat).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		shadowOf(getMainLooper()).idle();
		EMMessage got = last(bob, me);
		assertEquals(EMMessage.Type.IMAGE, got.getType());
		assertEquals(img.getPath(), ((ImageMessageBody) got.getBody()).getLocalUrl());

		ListView lv = chat.findViewById(R.id.chat_lv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.chat_lv_item_img).performClick();
		Intent big = shadowOf(chat).getNextStartedActivity();
		assertEquals("file://" + img.getPath(), big.getStringExtra("bigimgsrc"));
		BigImageActivity bigImage = Robolectric.buildActivity(BigImageActivity.class, big).setup().get();
		bigImage.findViewById(R.id.bigimg).performClick();
		assertTrue(bigImage.isFinishing());
	}

	@Test
	public void cameraAndSystemAlbumPicturesAreSent() throws Exception {
		ChatActivity chat = chatWith(bob, "Bob");
		chat.findViewById(R.id.chat_more_camera).performClick();
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(shot.getPath(), ((ImageMessageBody) last(bob, me).getBody()).getLocalUrl());

		chat.findViewById(R.id.chat_more_album).performClick();
		IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		File picked = new File(TestApp.context().getCacheDir(), "a.jpg");
		shadowOf(chat).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(picked.getPath(), ((ImageMessageBody) last(bob, me).getBody()).getLocalUrl());
	}

	@Test
	public void cancelledCameraSendsNothing() {
		ChatActivity chat = chatWith(bob, "Bob");
		chat.findViewById(R.id.chat_more_camera).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(last(bob, me));
	}

	@Test
	public void voiceIsRecordedSentAndPlayed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChatActivity chat = chatWith(bob, "Bob");
		chat.findViewById(R.id.chat_voice).performClick();
		View talk = chat.findViewById(R.id.chat_input_voice);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		VoiceMessageBody sent = (VoiceMessageBody) last(bob, me).getBody();
		assertEquals(2, sent.getLength());

		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getLocalUrl()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		EMMessage voice = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		voice.setFrom(bob);
		voice.setReceipt(me);
		voice.addBody(new VoiceMessageBody(new File(sent.getLocalUrl()), 2));
		EMChatManager.getInstance().sendMessage(voice);
		shadowOf(getMainLooper()).idle();
		ListView lv = chat.findViewById(R.id.chat_lv);
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("2\"", ((TextView) row.findViewById(R.id.chat_lv_item_length)).getText().toString());
		row.findViewById(R.id.chat_lv_item_voice).performClick();
		assertTrue(VoicePlayClickListener.isPlaying);
		assertTrue(last(me, bob).isAcked);
		row.findViewById(R.id.chat_lv_item_voice).performClick();
		assertFalse(VoicePlayClickListener.isPlaying);
	}

	@Test
	public void locationSnapshotIsUploadedAndSent() throws Exception {
		ChatActivity chat = chatWith(bob, "Bob");
		chat.findViewById(R.id.chat_input_more).performClick();
		chat.findViewById(R.id.chat_more_location).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		System.setProperty("location.lat", "39.9");
		System.setProperty("location.lon", "116.4");
		LocationActivity map;
		try {
			map = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
			shadowOf(getMainLooper()).idle();
		} finally {
			System.clearProperty("location.lat");
			System.clearProperty("location.lon");
		}
		map.findViewById(R.id.base_title_btnrightll).performClick();
		shadowOf(chat).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		until(() -> last(bob, me) != null);
		EMMessage got = last(bob, me);
		assertEquals(39.906, ((LocationMessageBody) got.getBody()).getLatitude(), 0.001);
		assertTrue(got.getStringAttribute("LocationImg", "").startsWith(ChatSupport.server.host() + "files/"));

		ListView lv = chat.findViewById(R.id.chat_lv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.chat_lv_item_location).performClick();
		LocationActivity shown = Robolectric.buildActivity(LocationActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, shown.findViewById(R.id.base_title_btnrightll).getVisibility());
	}

	@Test
	public void avatarOfTheSenderOpensTheirProfileWhichChatsWithThem() throws Exception {
		ChatActivity chat = chatWith(bob, "Bob");
		EMMessage hi = EMMessage.createSendMessage(EMMessage.Type.TXT);
		hi.setFrom(bob);
		hi.setReceipt(me);
		hi.addBody(new TextMessageBody("hi"));
		hi.setAttribute("UserName", "Bob");
		hi.setAttribute("UserHeadUrl", "drawable://" + R.drawable.app_icon);
		EMChatManager.getInstance().sendMessage(hi);
		shadowOf(getMainLooper()).idle();
		ListView lv = chat.findViewById(R.id.chat_lv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.chat_lv_item_icon).performClick();
		Intent profile = shadowOf(chat).getNextStartedActivity();
		HeaderBigImageActivity header = Robolectric.buildActivity(HeaderBigImageActivity.class, profile).setup().get();
		assertEquals("Bob", ((TextView) header.findViewById(R.id.base_title_subname)).getText().toString());
		header.findViewById(R.id.activity_bigimg_chat).performClick();
		Intent next = shadowOf(header).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("entrychat", 0));
		assertTrue(next.getStringExtra("chatto").contains("\"yuefanId\":" + bob));
	}

	@Test
	public void reconnectingOffTheMainThreadHidesTheNotice() throws Exception {
		ChatActivity chat = chatWith(bob, "Bob");
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(() -> EMChatManager.getInstance().notifyConnected());
		t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
		t.start();
		t.join();
		shadowOf(getMainLooper()).idle();
		assertNull(thrown[0]);
		assertEquals(View.GONE, chat.findViewById(R.id.txt_disconnect).getVisibility());
	}

	@Test
	public void signInOnAnotherDeviceLeadsToLogin() {
		Utils.savePlatformName(TestApp.context(), Wechat.NAME);
		ChatActivity chat = chatWith(bob, "Bob");
		EMChatManager.getInstance().notifyDisconnected(-1014);
		shadowOf(getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
	}
}
