package com.brivedor.meal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.activity.BigImageActivity;
import com.brivedor.meal.activity.CityActivity;
import com.brivedor.meal.activity.SettingActivity;
import com.brivedor.meal.utility.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Calendar;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private MealServer server;
	private long me;

	@Before
	public void setUp() throws Exception {
		server = TestApp.server();
		me = TestApp.signIn(server, "wx-me", "Ann", "13800000000");
	}

	@After
	public void tearDown() throws Exception {
		TestApp.awaitCacheQuiet();
		server.stop();
		System.clearProperty("weibo.user");
	}

	/** Another account opens my profile (the server notes it as a visitor); returns its id. */
	private long visit(String name) throws Exception {
		long other = TestApp.account(server, name);
		TestApp.visit(server, me, other);
		return other;
	}

	private TabSelfNewActivity self() throws Exception {
		TabSelfNewActivity self = Robolectric.buildActivity(TabSelfNewActivity.class).setup().get();
		assertTrue(TestApp.await(() -> self.findViewById(R.id.user_view).getVisibility() == View.VISIBLE));
		return self;
	}

	/** The profile editor as the own profile opens it, loaded. */
	private SelfEditNewActivity editor() throws Exception {
		TabSelfNewActivity self = self();
		self.findViewById(R.id.btn_right).performClick();
		SelfEditNewActivity edit = Robolectric.buildActivity(SelfEditNewActivity.class, shadowOf(self).getNextStartedActivity()).setup().get();
		assertTrue(TestApp.await(() -> edit.findViewById(R.id.user_view).getVisibility() == View.VISIBLE));
		return edit;
	}

	private String older() {
		return server.older().older(me);
	}

	@Test
	public void ownProfileShowsFieldsPhotosAndVisitors() throws Exception {
		server.older().addPhoto(me, "a");
		String second = server.older().addPhoto(me, "b");
		long bob = visit("Bob");
		visit("Cat");
		TabSelfNewActivity self = self();
		assertEquals("Ann", ((TextView) self.findViewById(R.id.title)).getText().toString());
		assertEquals(String.valueOf(me + 10000), ((TextView) self.findViewById(R.id.tv_mealid)).getText().toString());
		GridView grid = (GridView) self.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		View visitor = ((LinearLayout) self.findViewById(R.id.visitors)).getChildAt(0).findViewById(R.id.item2);
		visitor.performClick(); // Bob (最新的访客 Cat 在前)
		Intent profile = shadowOf(self).getNextStartedActivity();
		assertEquals(TabSelfActivity_kakao.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(bob), profile.getData().getQueryParameter("userid"));

		grid.performItemClick(null, 1, 0);
		Intent big = shadowOf(self).getNextStartedActivity();
		assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(second.replace("s_", "m_"), big.getStringExtra("bigimgsrc"));
	}

	@Test
	public void ownProfileOpensSettingsAndEditor() throws Exception {
		TabSelfNewActivity self = self();
		self.findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(self).getNextStartedActivity().getComponent().getClassName());
		SelfEditNewActivity edit = editor();
		assertEquals("Ann", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
	}

	@Test
	public void weiboButtonBindsTheSignedInWeiboAccount() throws Exception {
		System.setProperty("weibo.user", "5001");
		TabSelfNewActivity self = self();
		self.findViewById(R.id.btn_weibo).performClick();
		assertEquals("已绑定", ((TextView) self.findViewById(R.id.weibo_token)).getText().toString());
		assertEquals("5001", self.getSharedPreferences("com_weibo_sdk_android", 0).getString("uid", null));
		TextView bound = (TextView) self.findViewById(R.id.weibo_token);
		assertTrue(TestApp.await(() -> "5001".equals(bound.getText().toString()))); // reloaded: 5001's personal domain (none set: its uid)
		TabSelfNewActivity again = self();
		assertEquals("5001", ((TextView) again.findViewById(R.id.weibo_token)).getText().toString());
		again.findViewById(R.id.btn_weibo).performClick();
		assertEquals("http://weibo.com/5001", shadowOf(again).getNextStartedActivity().getData().toString());
	}

	@Test
	public void editorUploadsPhotoThroughCameraAndCrop() throws Exception {
		SelfEditNewActivity edit = editor();
		GridView grid = (GridView) edit.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount()); // only the "add" item
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		Intent camera = shadowOf(edit).getNextStartedActivity();
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(shot.getPath()));
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(crop.getStringExtra("tar")));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(TestApp.await(() -> older().contains("/files/s_")));
		assertTrue(TestApp.await(() -> ((GridView) edit.findViewById(R.id.gridview)).getAdapter().getCount() == 2));
	}

	/** A downloads documents provider that knows each document's file path. */
	public static class DownloadsProvider extends ContentProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void editorCropsAPhotoPickedFromDownloads() throws Exception {
		String authority = "com.android.providers.downloads.documents";
		ProviderInfo info = new ProviderInfo();
		info.authority = authority;
		info.packageName = "com.android.providers.downloads";
		info.name = DownloadsProvider.class.getName();
		ShadowPackageManager pm = shadowOf(TestApp.context().getPackageManager());
		pm.addOrUpdateProvider(info);
		pm.addIntentFilterForProvider(new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
		Robolectric.setupContentProvider(DownloadsProvider.class, authority);
		DownloadsProvider.path = TestApp.context().getCacheDir() + "/dinner.png";
		SelfEditNewActivity edit = editor();
		((GridView) edit.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		Intent album = shadowOf(edit).getNextStartedActivity();
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + authority + "/document/5")));
		assertEquals(DownloadsProvider.path, shadowOf(edit).getNextStartedActivity().getStringExtra("sor"));
	}

	@Test
	public void editorSetsMainPhotoAndDeletesPhoto() throws Exception {
		server.older().addPhoto(me, "a");
		String second = server.older().addPhoto(me, "b");
		SelfEditNewActivity edit = editor();
		GridView grid = (GridView) edit.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 0);
		assertEquals(second.replace("s_", "m_"), shadowOf(edit).getNextStartedActivity().getStringExtra("bigimgsrc"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 设为头像
		assertTrue(TestApp.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(older().contains("\"imgid\":1"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除
		assertTrue(TestApp.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(older().contains(second) && older().contains("\"imgid\":0"));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void signatureEditSavesProfileAndItsCompleteness() throws Exception {
		SelfEditNewActivity edit = editor();
		TestApp.result(edit, R.id.signature_edit, SignatureEditActivity.class, sig -> {
			((EditText) sig.findViewById(R.id.et_signature)).setText("爱吃火锅");
			sig.findViewById(R.id.btn_completed).performClick();
		});
		assertTrue(TestApp.await(() -> older().contains("爱吃火锅")));
		assertTrue(TestApp.await(() -> Utils.getcompleted(edit) == 4)); // 名字, 签名, 生日 (默认今天), 城市
	}

	@Test
	public void jobEditPicksIndustryAndJob() throws Exception {
		SelfEditNewActivity edit = editor();
		TestApp.result(edit, R.id.jobinfo_edit, JobEditActivity.class, job -> {
			TestApp.result(job, R.id.et_job, IndustryAndJobActivity.class, pick -> {
				ListView industries = (ListView) pick.findViewById(R.id.restaurant_region_list);
				assertTrue(TestApp.await(() -> industries.getAdapter() != null));
				assertEquals(5, industries.getAdapter().getCount());
				industries.performItemClick(null, 1, 0); // 金融
				((ListView) pick.findViewById(R.id.restaurant_business_list)).performItemClick(null, 1, 0); // 证券
			});
			assertEquals("金融/证券", ((TextView) job.findViewById(R.id.et_job)).getText().toString());
			((EditText) job.findViewById(R.id.et_company)).setText("某证券");
			job.findViewById(R.id.btn_completed).performClick();
		});
		assertTrue(TestApp.await(() -> older().contains("\"job\":\"证券\"") && older().contains("某证券")));
	}

	@Test
	public void basicEditTakesBirthFromWheelAndHometownFromCities() throws Exception {
		SelfEditNewActivity edit = editor();
		Calendar today = Calendar.getInstance();
		String birth = "1990/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH);
		TestApp.result(edit, R.id.basicinfo_edit, BasicEditActivity.class, basic -> {
			((EditText) basic.findViewById(R.id.et_name)).setText("");
			basic.findViewById(R.id.btn_completed).performClick(); // 名字为空: 留在这里
			assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
			assertFalse(basic.isFinishing());
			((EditText) basic.findViewById(R.id.et_name)).setText("Anna");
			TestApp.result(basic, R.id.et_birth, DateWheelActivity.class, wheel -> ((ViewGroup) ((ViewGroup) wheel
					.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick()); // 确定: 1990年的今天
			TestApp.result(basic, R.id.et_hometown, CityActivity.class, city -> city.onBackPressed()); // 返回, 不选
			TestApp.result(basic, R.id.et_hometown, CityActivity.class,
					city -> ((GridView) city.findViewById(R.id.activity_choosecity_hot)).performItemClick(null, 4, 0));
			assertEquals(birth, ((TextView) basic.findViewById(R.id.et_birth)).getText().toString());
			basic.findViewById(R.id.btn_completed).performClick();
		});
		assertTrue(TestApp.await(() -> older().contains("\"hometown\":\"杭州\"")));
		assertTrue(older().contains("\"birth\":\"" + birth + "\""));
		assertTrue(server.account(me).contains("\"nickname\":\"Anna\""));
		assertTrue(TestApp.await(() -> Utils.getcompleted(edit) == 4)); // 名字, 生日, 城市, 家乡
	}
}
