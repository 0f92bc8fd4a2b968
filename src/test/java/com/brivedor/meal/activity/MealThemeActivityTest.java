package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class MealThemeActivityTest {

	static String photo(String name) throws Exception {
		File f = new File(TestApp.context().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	/** Taps the item of the latest list dialog (MyDialog.showListDialog). */
	static void pick(String item) {
		LinearLayout menu = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.menulist_layout);
		for (int i = 0; i < menu.getChildCount(); i++)
			if (item.equals(((TextView) menu.getChildAt(i)).getText().toString()))
				menu.getChildAt(i).performClick();
	}

	@Test
	public void keepsTheDraftWhenLeft() {
		Intent start = new Intent(TestApp.context(), MealThemeActivity.class).putExtra("deftheme", "Hotpot");
		ActivityController<MealThemeActivity> c = Robolectric.buildActivity(MealThemeActivity.class, start).setup();
		MealThemeActivity theme = c.get();
		((EditText) theme.findViewById(R.id.activity_mealtheme_title)).setText("Friday hotpot");
		theme.findViewById(R.id.activity_mealtheme_open_secret_state).performClick();
		theme.findViewById(R.id.activity_mealtheme_addtext).performClick();
		shadowOf(getMainLooper()).idle();
		((EditText) theme.findViewById(R.id.activity_mealtheme_editcontent)).setText("Line one\nLine two");
		c.pause().stop().destroy();
		MealThemeActivity again = Robolectric.buildActivity(MealThemeActivity.class, start).setup().get();
		assertEquals("Friday hotpot", ((EditText) again.findViewById(R.id.activity_mealtheme_title)).getText().toString());
		assertEquals("Line one\nLine two", ((EditText) again.findViewById(R.id.activity_mealtheme_editcontent)).getText().toString());
		assertEquals("公开饭局", ((TextView) again.findViewById(R.id.activity_mealtheme_open_secret_statetoast)).getText().toString());
	}

	@Test
	public void addedPhotoOpensFullSize() throws Exception {
		MealThemeActivity theme = Robolectric.buildActivity(MealThemeActivity.class).setup().get();
		theme.findViewById(R.id.activity_mealtheme_addimage).performClick();
		pick("相册");
		Intent album = shadowOf(theme).getNextStartedActivityForResult().intent;
		shadowOf(theme).receiveResult(album, 1011, new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(photo("dish.jpg")))));
		shadowOf(getMainLooper()).idle();
		theme.findViewById(R.id.activity_mealtheme_loadphoto).performClick();
		BigImageActivity big = Robolectric.buildActivity(BigImageActivity.class, shadowOf(theme).getNextStartedActivity()).setup().get();
		ImageView shown = big.findViewById(R.id.bigimg);
		// the 40x30 photo (stretched to the screen), not the square placeholder
		assertTrue(TestApp.await(() -> shown.getDrawable().getIntrinsicWidth() * 3 == shown.getDrawable().getIntrinsicHeight() * 4));
	}

	@Test
	public void addsPickedPhotosInTheirOrder() throws Exception {
		MealThemeActivity theme = Robolectric.buildActivity(MealThemeActivity.class).setup().get();
		theme.findViewById(R.id.activity_mealtheme_addimage).performClick();
		pick("相册");
		Intent album = shadowOf(theme).getNextStartedActivityForResult().intent;
		String first = photo("first.jpg"), second = photo("second.jpg");
		shadowOf(theme).receiveResult(album, 1011, new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(first, second))));
		shadowOf(getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) theme.findViewById(R.id.activity_mealtheme_addcontent);
		assertEquals(first, ((RelativeLayout) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).getTag());
		assertEquals(second, ((RelativeLayout) ((LinearLayout) rows.getChildAt(1)).getChildAt(1)).getChildAt(0).getTag());
	}

	@Test
	public void createsAThemedMealThroughItsPreview() throws Exception {
		MealServer server = TestApp.server();
		TestApp.signIn(server, "wx1", "Ann", "13800000001");
		Intent start = new Intent(TestApp.context(), MealThemeActivity.class).putExtra("deftheme", "Hotpot").putExtra("callId", "c1");
		MealThemeActivity theme = Robolectric.buildActivity(MealThemeActivity.class, start).setup().get();
		((EditText) theme.findViewById(R.id.activity_mealtheme_title)).setText("Friday hotpot");
		theme.findViewById(R.id.activity_mealtheme_addtext).performClick();
		shadowOf(getMainLooper()).idle();
		LinearLayout rows = (LinearLayout) theme.findViewById(R.id.activity_mealtheme_addcontent);
		((EditText) ((RelativeLayout) ((LinearLayout) rows.getChildAt(0)).getChildAt(1)).getChildAt(0)).setText("Bring friends");
		theme.findViewById(R.id.activity_mealtheme_addimage).performClick();
		pick("相册");
		Intent album = shadowOf(theme).getNextStartedActivityForResult().intent;
		assertEquals(3, album.getIntExtra("photoType", 0));
		shadowOf(theme).receiveResult(album, 1011,
				new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(photo("dish.jpg")))));
		shadowOf(getMainLooper()).idle();
		assertEquals(2, rows.getChildCount());

		theme.findViewById(R.id.base_title_rightbtn_next).performClick();
		Intent preview = shadowOf(theme).getNextStartedActivity();
		assertEquals(MealPreViewActivity.class.getName(), preview.getComponent().getClassName());
		MealPreViewActivity shown = Robolectric.buildActivity(MealPreViewActivity.class, preview).setup().get();
		assertEquals("Friday hotpot", ((TextView) shown.findViewById(R.id.activity_preview_title)).getText().toString());
		assertEquals(2, ((LinearLayout) shown.findViewById(R.id.activity_preview_addcontent)).getChildCount());

		theme.findViewById(R.id.activity_mealtheme_create).performClick();
		TestApp.await(theme::isFinishing);
		assertEquals(10013, shadowOf(theme).getResultCode());
		assertEquals("c1", shadowOf(theme).getResultIntent().getStringExtra("callId"));
		JSONObject meal = new JSONObject(shadowOf(theme).getResultIntent().getStringExtra("mealEdit"));
		assertEquals("Friday hotpot", meal.getString("mealTopic"));
		String content = server.mealContent(meal.getString("mealContent"));
		assertTrue(content, content.startsWith("[{\"type\":2,\"value\":\"" + server.host() + "files/"));
		assertTrue(content, content.endsWith("\"},{\"type\":1,\"value\":\"Bring friends\"}]"));
		server.stop();
	}
}
