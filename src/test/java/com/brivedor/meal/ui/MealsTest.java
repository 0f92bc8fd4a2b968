package com.brivedor.meal.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.bean.LocationBean;
import com.brivedor.meal.event.ObtainLocationEvent;
import com.brivedor.meal.ui.wheelview.WheelView;
import com.brivedor.meal.utility.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import stubserver.MealServer;

/** The restaurant list, creating a meal with a voice note, my meals and the meal's details. */
@RunWith(RobolectricTestRunner.class)
public class MealsTest {
	private MealServer server;
	private long me;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "wx-host", "Host", "13800000001");
		ObtainLocationEvent.locationStartBean = new LocationBean(39.93, 116.45, "北京", 0, "北京", "", "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		TestApp.awaitCacheQuiet();
		server.stop();
		RestaurantListActivity.isEdit = false;
		ObtainLocationEvent.locationStartBean = null;
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
	}

	/** The texts of the view id in each row of the list. */
	static String rows(ListView lv, int id) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText()).append(',');
		return b.toString();
	}

	/** The first view under v that shows text. */
	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = find(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	/** Opens the picker the screen started for a result, taps item pos of each list in turn, and hands its answer back. */
	static void answer(Activity screen, int... pos) throws Exception {
		Intent started = shadowOf(screen).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
				.setup().get();
		int[] lists = started.hasExtra("regions") ? new int[] { R.id.restaurant_region_list, R.id.restaurant_business_list }
				: new int[] { R.id.restaurant_sort_list };
		for (int i = 0; i < pos.length; i++)
			((ListView) picker.findViewById(lists[i])).performItemClick(null, pos[i], pos[i]);
		shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	RestaurantListActivity list() throws Exception {
		RestaurantListActivity list = Robolectric.buildActivity(RestaurantListActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.restaurant_list_lv);
		assertTrue(TestApp.await(() -> lv.getAdapter().getCount() == 6));
		return list;
	}

	/** The meal form opened from row pos of the restaurant list. */
	RestaurantNSendActivity form(int pos) throws Exception {
		RestaurantListActivity list = list();
		ListView lv = list.findViewById(R.id.restaurant_list_lv);
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_send_buinesses).performClick();
		return Robolectric.buildActivity(RestaurantNSendActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Picks the month and day of c at hour in the time dialog (its year wheel is hidden); returns it as sent, in c's year. */
	static String pickTime(RestaurantNSendActivity form, Calendar c, int hour) {
		form.findViewById(R.id.sponsor_et_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.month)).setCurrentItem(c.get(Calendar.MONTH));
		((WheelView) d.findViewById(R.id.day)).setCurrentItem(c.get(Calendar.DATE) - 1);
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(hour);
		find(d.getWindow().getDecorView(), "确定").performClick();
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + " " + hour + ":00:00";
	}

	/** Taps the form's voice note row, holds the recorder's button for seconds, taps 留言 and hands its answer back. */
	static RecorderActivity record(Activity screen, int seconds) throws Exception {
		((View) screen.findViewById(R.id.btn_record_time).getParent()).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		RecorderActivity rec = Robolectric.buildActivity(RecorderActivity.class, started).setup().get();
		View button = rec.findViewById(R.id.btn_record_voice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		TextView shown = rec.findViewById(R.id.text); // the recorder's timer reads the clock on its next tick
		for (int i = 0; i < 200 && !shown.getText().toString().equals(seconds + "/30 s"); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		rec.findViewById(R.id.btn_record_over).performClick();
		shadowOf(screen).receiveResult(started, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		return rec;
	}

	@Test
	public void restaurantListOpensTheMealForm() throws Exception {
		Utils.setMealSendState(TestApp.context(), true); // as its callers start it
		ObtainLocationEvent.locationStartBean = null; // no fix yet: the list locates first and searches around the device's position
		System.setProperty("location.lat", "39.93");
		System.setProperty("location.lon", "116.45");
		RestaurantListActivity list = list();
		ListView lv = list.findViewById(R.id.restaurant_list_lv);
		assertTrue(rows(lv, R.id.shop_name).startsWith("小龙坎火锅,蜀香川菜馆,"));
		assertEquals("0.84km,2.51km,12.88km,11.81km,3.73km,1.81km,", rows(lv, R.id.shop_distance)); // from the located position
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_send_buinesses).performClick();
		Intent form = shadowOf(list).getNextStartedActivity();
		assertEquals(RestaurantNSendActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("蜀香川菜馆", new JSONObject(form.getStringExtra("json")).getString("name"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void restaurantFiltersSortAndNarrowTheList() throws Exception {
		RestaurantListActivity list = list();
		ListView lv = list.findViewById(R.id.restaurant_list_lv);
		list.findViewById(R.id.restaurant_list_sort).performClick();
		answer(list, 7); // 人均最低
		assertTrue(TestApp.await(() -> rows(lv, R.id.shop_name).startsWith("转角咖啡,粤海茶餐厅,")));
		assertEquals("人均最低", ((TextView) list.findViewById(R.id.restaurant_list_sort)).getText().toString());
		list.findViewById(R.id.restaurant_list_region).performClick();
		answer(list, 0, 0); // 朝阳区, 全部商圈
		assertTrue(TestApp.await(() -> rows(lv, R.id.shop_name).equals("蜀香川菜馆,小龙坎火锅,")));
		list.findViewById(R.id.restaurant_list_category).performClick();
		answer(list, 1); // 中餐
		assertTrue(TestApp.await(() -> rows(lv, R.id.shop_name).equals("蜀香川菜馆,")));
	}

	@Test
	public void recorderReturnsAVoiceNoteOfThreeToThirtySeconds() throws Exception {
		RestaurantNSendActivity form = form(0);
		RecorderActivity rec = record(form, 2);
		assertEquals("留言太短了哦！请重新录音。", ShadowToast.getTextOfLatestToast());
		assertFalse(rec.isFinishing());
		rec = record(form, 31);
		assertEquals("留言太长,请重新录音。", ShadowToast.getTextOfLatestToast());
		rec = record(form, 5);
		assertTrue(rec.isFinishing());
		assertEquals("5", shadowOf(rec).getResultIntent().getStringExtra("record_time"));
		assertEquals(0xFF, new FileInputStream(shadowOf(rec).getResultIntent().getStringExtra("voicepath")).read());
		assertEquals("5秒", ((TextView) form.findViewById(R.id.btn_record_time)).getText().toString());
	}

	@Test
	public void publishesAMealWithAVoiceNote() throws Exception {
		long earlier = server.older().addMeal(me, "{\"title\":\"蜀香川菜馆/国贸\",\"time\":\"2100-1-1 01:00:00\"}");
		Utils.setMealSendState(TestApp.context(), true);
		RestaurantNSendActivity form = form(0);
		((TextView) form.findViewById(R.id.sponsor_et_theme)).setText("周五吃火锅");
		form.findViewById(R.id.btn_mudi).performClick();
		assertTrue(TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null)); // after the loading dialog
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("商务", ((TextView) form.findViewById(R.id.btn_mudi)).getText().toString());
		assertFalse(form.findViewById(R.id.btn_send_yuefan).isEnabled()); // no time chosen yet
		Calendar c = Calendar.getInstance(); // the 5th of the month before this one is next year's (in January: this December)
		c.set(Calendar.DATE, 5);
		c.add(Calendar.MONTH, -1);
		c.add(Calendar.YEAR, 1);
		String time = pickTime(form, c, 19);
		form.findViewById(R.id.sponsor_expenses_tome).performClick();
		record(form, 4);
		form.findViewById(R.id.btn_send_yuefan).performClick();
		assertTrue(TestApp.await(() -> shadowOf(form).peekNextStartedActivity() != null));
		JSONObject meal = new JSONObject(server.older().meal(earlier + 1)).getJSONObject("f");
		assertEquals("小龙坎火锅/三里屯 " + time + " 我请客 周五吃火锅", meal.getString("title") + " " + meal.getString("time") + " "
				+ meal.getString("choose") + " " + meal.getString("goal"));
		assertEquals(0xFF, new URL(meal.getString("mp3")).openStream().read());
		Intent invite = shadowOf(form).getNextStartedActivity();
		assertEquals(InvateMealMsgSendActivity.class.getName(), invite.getComponent().getClassName());
		assertTrue(invite.hasExtra("cook_title") && invite.hasExtra("invate_name")); // as its other callers start it

		ListView mine = Robolectric.buildActivity(MyStartActivity.class).setup().get().findViewById(R.id.mystart_lv);
		assertTrue(TestApp.await(() -> mine.getAdapter().getCount() == 2));
		assertEquals("小龙坎火锅,蜀香川菜馆,", rows(mine, R.id.shop_name));
		MealInfoActivity info = Robolectric.buildActivity(MealInfoActivity.class,
				new Intent().putExtra("cookid", String.valueOf(earlier + 1))).setup().get();
		TextView shown = info.findViewById(R.id.mealinfo_meal);
		assertTrue(TestApp.await(() -> shown.getText().toString().contains("小龙坎火锅/三里屯\n" + time)));
	}

	@Test
	public void aTimeBeforeNowIsRefused() throws Exception {
		RestaurantNSendActivity form = form(0);
		((TextView) form.findViewById(R.id.sponsor_et_theme)).setText("午饭");
		form.findViewById(R.id.sponsor_et_time).performClick();
		Dialog d = ShadowDialog.getLatestDialog(); // today, the hour now began
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		find(d.getWindow().getDecorView(), "确定").performClick();
		assertEquals("请选择大于当前时间的选项.", ShadowToast.getTextOfLatestToast());
		assertFalse(form.findViewById(R.id.btn_send_yuefan).isEnabled());
	}

	@Test
	public void editUpdatesTheMealSharesItAndGoesHome() throws Exception {
		long cookid = server.older().addMeal(me, "{\"title\":\"蜀香川菜馆/国贸\",\"time\":\"2100-1-1 01:00:00\"}");
		RestaurantListActivity.isEdit = true;
		RestaurantListActivity.cookid = String.valueOf(cookid);
		TestApp.installWeChat();
		RestaurantNSendActivity form = form(4);
		((TextView) form.findViewById(R.id.sponsor_et_theme)).setText("日料");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		String time = pickTime(form, c, 12);
		form.findViewById(R.id.sponsor_expenses_aa).performClick(); // no saved meal type to edit
		form.findViewById(R.id.btn_send_yuefan).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick(); // 同步到朋友圈
		Intent share = shadowOf(form).getNextStartedActivity();
		assertEquals("Host在约饭上发起了一个饭局,AA制快来报名吧！", share.getStringExtra("_wxobject_title"));
		assertTrue(TestApp.await(() -> server.older().meal(cookid).contains("一心日本料理")));
		JSONObject meal = new JSONObject(server.older().meal(cookid)).getJSONObject("f");
		assertEquals("一心日本料理/王府井 " + time + " 日料", meal.getString("title") + " " + meal.getString("time") + " " + meal.getString("goal"));
		assertNull(server.older().meal(cookid + 1));
		assertTrue(TestApp.await(() -> shadowOf(form).peekNextStartedActivity() != null));
		assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertFalse(RestaurantListActivity.isEdit);
	}

	@Test
	public void myMealsAppliesAndVisitorsList() throws Exception {
		Activity none = Robolectric.buildActivity(MyStartActivity.class).setup().get();
		assertTrue(TestApp.await(() -> none.findViewById(R.id.mystart_nodata).getVisibility() == View.VISIBLE));
		for (String name : new String[] { "Amy", "Bob" }) {
			long id = TestApp.account(server, name);
			server.older().addMeal(id, "{\"title\":\"" + name + "的饭局/国贸\",\"time\":\"2100-1-1 01:00:00\"}");
			JSONObject inv = new JSONObject(TestApp.call(server, id, "Contacts/invite?id=" + id + "&target_uid=" + me));
			TestApp.call(server, me, "CookInvitation/invitationAgree?id=" + inv.getJSONObject("data").getString("id") + "&invitationuid=" + id);
			TestApp.visit(server, me, id);
		}
		ListView applied = Robolectric.buildActivity(MyApplyActivity.class).setup().get().findViewById(R.id.myapply_lv);
		assertTrue(TestApp.await(() -> applied.getAdapter().getCount() == 2));
		assertEquals("Bob的饭局,Amy的饭局,", rows(applied, R.id.shop_name));
		ListView visitors = Robolectric.buildActivity(MyRecentActivity.class).setup().get().findViewById(R.id.myrecent_lv);
		assertTrue(TestApp.await(() -> visitors.getAdapter().getCount() == 2));
		assertEquals("Bob,Amy,", rows(visitors, R.id.myrecent_lv_item_name));
	}

	@Test
	public void myMealVoiceGivesBackTheUsersVolume() throws Exception {
		server.older().addMeal(me, "{\"title\":\"蜀香川菜馆/国贸\",\"time\":\"2100-1-1 01:00:00\",\"mp3\":\"http://cdn.example/v.mp3\"}");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestApp.context(), Uri.parse("http://cdn.example/v.mp3")),
				new ShadowMediaPlayer.MediaInfo(2000, 0));
		AudioManager audio = (AudioManager) TestApp.context().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ListView mine = Robolectric.buildActivity(MyStartActivity.class).setup().get().findViewById(R.id.mystart_lv);
		assertTrue(TestApp.await(() -> mine.getAdapter().getCount() == 1));
		mine.getAdapter().getView(0, null, mine).findViewById(R.id.user_voice).performClick();
		mine.getAdapter().getView(0, null, mine); // the list scrolls while the clip plays
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void mealInfoShowsPostsAndDeletesItsOwnComments() throws Exception {
		long amy = TestApp.account(server, "Amy"), bob = TestApp.account(server, "Bob");
		long cookid = server.older().addMeal(amy, "{\"title\":\"左岸西餐厅/五道口\",\"time\":\"2100-1-1 01:00:00\"}");
		server.older().addComment(cookid, bob, "几点到？");
		server.older().addComment(cookid, me, "我也去");
		ActivityController<MealInfoActivity> shown = Robolectric.buildActivity(MealInfoActivity.class,
				new Intent().putExtra("cookid", String.valueOf(cookid))).setup();
		MealInfoActivity info = shown.get();
		ListView lv = info.findViewById(R.id.mealinfo_comments);
		assertTrue(TestApp.await(() -> lv.getAdapter().getCount() == 2));
		assertTrue(((TextView) info.findViewById(R.id.mealinfo_meal)).getText().toString().startsWith("Amy 发起的饭局\n左岸西餐厅/五道口"));
		assertEquals("几点到？,我也去,", rows(lv, R.id.comment_message_tv));
		lv.getAdapter().getView(0, null, lv).performLongClick(); // Bob's: refused
		assertTrue(TestApp.await(() -> TestApp.dialogWith(R.id.errmsg) instanceof AlertDialog
				&& "只能删除自己的评论或自己饭局的评论".contentEquals(((TextView) TestApp.dialogWith(R.id.errmsg).findViewById(R.id.errmsg)).getText())));
		lv.getAdapter().getView(1, null, lv).performLongClick(); // mine
		assertTrue(TestApp.await(() -> lv.getAdapter().getCount() == 1));
		assertEquals("几点到？,", rows(lv, R.id.comment_message_tv));

		EditText box = info.findViewById(R.id.mealinfo_comment);
		box.setText("七点");
		info.findViewById(R.id.mealinfo_send).performClick();
		TestApp.until(() -> rows(lv, R.id.comment_message_tv).equals("几点到？,七点,"));
		lv.getAdapter().getView(0, null, lv).performClick(); // Bob's: the next comment answers him
		TestApp.until(() -> "回复Bob".contentEquals(box.getHint()));
		box.setText("好的");
		info.findViewById(R.id.mealinfo_send).performClick();
		TestApp.until(() -> rows(lv, R.id.comment_message_tv).equals("几点到？,七点,回复Bob：好的,"));
		assertEquals(String.valueOf(bob), new JSONObject(server.older().meal(cookid)).getJSONArray("comments").getJSONObject(2).getString("touid"));

		long other = server.older().addMeal(bob, "{\"title\":\"转角咖啡/东直门\",\"time\":\"2100-1-1 01:00:00\"}");
		server.older().addComment(other, amy, "周末见");
		shown.pause().stop(); // the other meal's details opened on top, then closed
		ActivityController<MealInfoActivity> top = Robolectric.buildActivity(MealInfoActivity.class,
				new Intent().putExtra("cookid", String.valueOf(other))).setup();
		TestApp.until(() -> rows(lv, R.id.comment_message_tv).equals("周末见,"));
		top.pause().stop().destroy();
		shown.restart().resume();
		TestApp.until(() -> rows(lv, R.id.comment_message_tv).equals("几点到？,七点,回复Bob：好的,"));
	}
}
