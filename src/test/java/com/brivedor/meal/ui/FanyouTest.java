package com.brivedor.meal.ui;

import static com.brivedor.meal.TestApp.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.LoginActivity;
import com.brivedor.meal.activity.MainActivity;
import com.brivedor.meal.event.ObtainLocationEvent;
import com.brivedor.meal.ui.adapter.FanyouofIndustryAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MealServer;

/** The nearby list (FanyouActivity) with its filters and blind-date editor, choose login/register, the profession step. */
@RunWith(RobolectricTestRunner.class)
public class FanyouTest {
	private MealServer server;
	private long bob, ann, me;
	private FanyouActivity fanyou;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		bob = TestApp.signIn(server, "wx-bob", "Bob", "");
		ann = TestApp.signIn(server, "wx-ann", "Ann", "");
		TestApp.call(server, ann, "User/update?id=" + ann + "&industry_id=201"); // Ann works in a bank (金融/银行), as the profile editor saves it
		me = TestApp.signIn(server, "wx-me", "Me", "");
		ObtainLocationEvent.locationStartBean = null; // no fix yet: the list locates first and sends the device's position
		System.setProperty("location.lat", "39.90");
		System.setProperty("location.lon", "116.40");
		server.older().setLocation(bob, 39.91, 116.40);
		server.older().setLocation(ann, 39.93, 116.40);
		FanyouOtherActivity.switchfreeState = FanyouOtherActivity.switchblinddateState = null;
	}

	@After
	public void tearDown() throws Exception {
		TestApp.awaitCacheQuiet();
		server.stop();
		ObtainLocationEvent.locationStartBean = null;
		System.clearProperty("location.lat");
		System.clearProperty("location.lon");
	}

	private void openNearby() throws Exception {
		fanyou = Robolectric.buildActivity(FanyouActivity.class).setup().get();
		list = fanyou.findViewById(R.id.fanyou_lv);
		assertTrue(TestApp.await(() -> list.getAdapter().getCount() == 2));
	}

	/** Starts cls for a result from the nearby list, as Android does; returns the started screen. */
	private <T extends Activity> T startFromNearby(Class<T> cls, Intent intent, int request) {
		fanyou.startActivityForResult(intent.setClass(fanyou, cls), request);
		return Robolectric.buildActivity(cls, shadowOf(fanyou).getNextStartedActivity()).setup().get();
	}

	private void answer(Activity screen) {
		shadowOf(fanyou).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void nearbyListShowsUsersNearestFirstAndInviteOpensTheirProfile() throws Exception {
		openNearby();
		assertEquals("Bob", rowText(list, 0, R.id.fanyou_lv_item_name));
		assertEquals("Ann", rowText(list, 1, R.id.fanyou_lv_item_name));
		assertTrue(rowText(list, 1, R.id.fanyou_item_distance).startsWith("3.3"));
		assertEquals("邀约", rowText(list, 1, R.id.fanyou_item_yaoyue));
		list.getAdapter().getView(1, null, list).findViewById(R.id.fanyou_item_yaoyue).performClick();
		Intent profile = shadowOf(fanyou).getNextStartedActivity();
		assertEquals(TabSelfActivity_kakao.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(ann), profile.getData().getQueryParameter("userid"));
	}

	@Test
	public void blindDateFilterListsOnlyBlindDateUsersAndTheOwnRowEditsTheText() throws Exception {
		TestApp.call(server, bob, "Switch/blind_date?mother_marray_mark=1");
		TestApp.call(server, me, "Switch/blind_date?mother_marray_mark=1");
		openNearby();
		TestApp.until(() -> "1".equals(FanyouOtherActivity.switchblinddateState)); // the list loads my switches for the filter screen
		TestApp.result(fanyou, R.id.fanyou_filter_other, FanyouOtherActivity.class,
				other -> other.findViewById(R.id.fanyou_btn_blinddate).performClick());
		TestApp.until(() -> "Me".equals(rowText(list, 0, R.id.fanyou_lv_item_name)));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bob", rowText(list, 1, R.id.fanyou_lv_item_name));
		assertTrue(rowText(list, 1, R.id.fanyou_lv_item_evaluation).startsWith("[相亲]"));
		View own = list.getAdapter().getView(0, null, list), bobs = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, own.findViewById(R.id.edit).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.fanyou_item_yaoyue).getVisibility());
		assertEquals(View.GONE, bobs.findViewById(R.id.edit).getVisibility());
		own.findViewById(R.id.edit).performClick();
		BlinddateEditActivity edit = Robolectric.buildActivity(BlinddateEditActivity.class, TestApp.next(fanyou)).setup().get();
		edit.findViewById(R.id.btn_completed).performClick();
		assertEquals("您填写的字数太少，还不到20呢。多写点才有更多机会呢！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(edit.isFinishing());
		String declaration = "妈妈说再不结婚就不让我回家过年了，所以我来相亲";
		((EditText) edit.findViewById(R.id.et_signature)).setText(declaration);
		edit.findViewById(R.id.btn_completed).performClick();
		assertTrue(TestApp.await(edit::isFinishing));
		assertTrue(server.older().older(me).contains(declaration));
		answer(edit);
		TestApp.until(() -> rowText(list, 0, R.id.fanyou_lv_item_evaluation).equals("[相亲] " + declaration));
	}

	@Test
	public void sexFilterAnswersTheChosenSex() {
		FanyouSexActivity sex = Robolectric.buildActivity(FanyouSexActivity.class).setup().get();
		ListView lv = sex.findViewById(R.id.fanyou_sex_list);
		lv.performItemClick(null, 2, 2);
		assertEquals(1002, shadowOf(sex).getResultCode());
		assertEquals("女", shadowOf(sex).getResultIntent().getStringExtra("sex"));
		assertTrue(sex.isFinishing());
	}

	@Test
	public void industryFilterListsTheNearbyUsersOfThatIndustryUntilAnyIsChosen() throws Exception {
		openNearby();
		FanyouIndustryActivity industry = startFromNearby(FanyouIndustryActivity.class, new Intent(), 1001);
		assertTrue(TestApp.await(() -> industry.findViewById(R.id.data_ll).getVisibility() == View.VISIBLE));
		ListView industries = industry.findViewById(R.id.fanyou_industry_list);
		assertEquals(5, industries.getAdapter().getCount());
		industries.performItemClick(null, 1, 1);
		((ListView) industry.findViewById(R.id.fanyou_job_list)).performItemClick(null, 0, 0);
		assertEquals(1001, shadowOf(industry).getResultCode());
		assertEquals("201", shadowOf(industry).getResultIntent().getStringExtra("jobid"));
		answer(industry);
		assertTrue(TestApp.await(() -> list.getAdapter() instanceof FanyouofIndustryAdapter));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ann", rowText(list, 0, R.id.fanyou_lv_item_name));
		assertEquals("金", rowText(list, 0, R.id.fanyou_lv_item_industry_mark));

		FanyouIndustryActivity any = startFromNearby(FanyouIndustryActivity.class, new Intent(), 1001);
		any.findViewById(R.id.btn_topfinish).performClick();
		answer(any);
		assertTrue(TestApp.await(() -> list.getAdapter().getCount() == 2));
	}

	private FanyouOtherActivity openOther() {
		return Robolectric.buildActivity(FanyouOtherActivity.class,
				new Intent(TestApp.context(), FanyouOtherActivity.class).putExtra("other_id", 4)).setup().get();
	}

	private String mark(String key) throws Exception {
		return new JSONObject(server.older().older(me)).getJSONObject("f").getString(key);
	}

	@Test
	public void switchesSetTheAccountsMarksAndTurningOffAsksFirst() throws Exception {
		FanyouOtherActivity other = openOther();
		other.findViewById(R.id.switchfree).performClick();
		other.findViewById(R.id.switchblinddate).performClick();
		assertTrue(TestApp.await(() -> "1".equals(FanyouOtherActivity.switchfreeState)
				&& "1".equals(FanyouOtherActivity.switchblinddateState)));
		assertEquals("1", mark("today_free_mark"));
		assertEquals("1", mark("mother_marray_mark"));

		other = openOther(); // shown on again: a click turns it off, after asking
		other.findViewById(R.id.switchblinddate).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("关闭后，您将在\"妈妈逼我来相亲\"板块中消失", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.cancel).performClick();
		other.findViewById(R.id.switchblinddate).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(TestApp.await(() -> "0".equals(FanyouOtherActivity.switchblinddateState)));
		assertEquals("0", mark("mother_marray_mark"));
		assertEquals("1", mark("today_free_mark"));
	}

	@Test
	public void chooseLeadsBothWaysToSignInAndBackHome() {
		for (int id : new int[] { R.id.choose_login_tv, R.id.choose_regist_tv }) {
			Activity choose = Robolectric.buildActivity(ChooseLoginOrRegistActivity.class).setup().get();
			choose.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
			assertTrue(choose.isFinishing());
		}
		Activity choose = Robolectric.buildActivity(ChooseLoginOrRegistActivity.class).setup().get();
		choose.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void professionAnswersTheCheckedIndustryAndTheJobText() {
		RegisterProfessionActivity reg = Robolectric.buildActivity(RegisterProfessionActivity.class).setup().get();
		((RadioGroup) reg.findViewById(R.id.group_profession)).getChildAt(1).performClick();
		((EditText) reg.findViewById(R.id.et_profession)).setText("分析师");
		reg.findViewById(R.id.btn_right).performClick();
		assertEquals(3001, shadowOf(reg).getResultCode());
		assertEquals("金融", shadowOf(reg).getResultIntent().getStringExtra("industry"));
		assertEquals("分析师", shadowOf(reg).getResultIntent().getStringExtra("job"));
	}
}
