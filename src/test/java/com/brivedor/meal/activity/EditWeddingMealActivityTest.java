package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.MealServer;

@RunWith(RobolectricTestRunner.class)
public class EditWeddingMealActivityTest {

	/** Taps the row, types the text in EditWeddingContentActivity and hands its result back. */
	private static void edit(EditWeddingMealActivity wedding, int row, String text) {
		wedding.findViewById(row).performClick();
		ShadowActivity.IntentForResult next = shadowOf(wedding).getNextStartedActivityForResult();
		EditWeddingContentActivity edit = Robolectric.buildActivity(EditWeddingContentActivity.class, next.intent).setup().get();
		((EditText) edit.findViewById(R.id.activity_editname_inputname)).setText(text);
		edit.findViewById(R.id.base_title_btnrightll).performClick();
		shadowOf(wedding).receiveResult(next.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void keepsTheDraftWhenLeft() throws Exception {
		EditWeddingMealActivity wedding = Robolectric.buildActivity(EditWeddingMealActivity.class).setup().get();
		edit(wedding, R.id.activity_editwedding_bridegroomname_layout, "Tom");
		wedding.findViewById(R.id.activity_editwedding_addtext).performClick();
		shadowOf(getMainLooper()).idle();
		((EditText) wedding.findViewById(R.id.activity_weddingmeal_editcontent)).setText("Line one\nLine two");
		wedding.findViewById(R.id.base_title_btnleftll).performClick();
		EditWeddingMealActivity again = Robolectric.buildActivity(EditWeddingMealActivity.class).setup().get();
		assertEquals("Tom", ((TextView) again.findViewById(R.id.activity_editwedding_bridegroomname)).getText().toString());
		assertEquals("Line one\nLine two", ((TextView) again.findViewById(R.id.activity_weddingmeal_editcontent)).getText().toString());
	}

	@Test
	public void editorStartsWithTheCurrentName() {
		EditWeddingMealActivity wedding = Robolectric.buildActivity(EditWeddingMealActivity.class).setup().get();
		edit(wedding, R.id.activity_editwedding_bridegroomname_layout, "Tom");
		wedding.findViewById(R.id.activity_editwedding_bridegroomname_layout).performClick();
		EditWeddingContentActivity edit = Robolectric.buildActivity(EditWeddingContentActivity.class,
				shadowOf(wedding).getNextStartedActivityForResult().intent).setup().get();
		assertEquals("Tom", ((EditText) edit.findViewById(R.id.activity_editname_inputname)).getText().toString());
	}

	@Test
	public void addsTextAfterRowsWereRemoved() {
		EditWeddingMealActivity wedding = Robolectric.buildActivity(EditWeddingMealActivity.class).setup().get();
		LinearLayout rows = wedding.findViewById(R.id.activity_editwedding_addcontent);
		wedding.findViewById(R.id.activity_editwedding_addtext).performClick();
		shadowOf(getMainLooper()).idle();
		for (int row = 0; row < 2; row++) {
			((LinearLayout) ((LinearLayout) rows.getChildAt(row)).getChildAt(3)).getChildAt(0).performClick();
			shadowOf(getMainLooper()).idle();
		}
		for (int row = 2; row > 0; row--)
			((RelativeLayout) ((LinearLayout) rows.getChildAt(row)).getChildAt(1)).getChildAt(1).performClick();
		wedding.findViewById(R.id.activity_editwedding_addtext).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(2, rows.getChildCount());
	}

	@Test
	public void createsAWeddingMealThroughItsPreviewToItsPage() throws Exception {
		MealServer server = TestApp.server();
		long me = TestApp.signIn(server, "wx1", "Ann", "13800000001");
		EditWeddingMealActivity wedding = Robolectric.buildActivity(EditWeddingMealActivity.class).setup().get();
		edit(wedding, R.id.activity_editwedding_bridegroomname_layout, "Tom");
		edit(wedding, R.id.activity_editwedding_bridename_layout, "Lily");
		edit(wedding, R.id.activity_activity_editwedding_addrlayout, "Grand Hotel");
		wedding.findViewById(R.id.activity_activity_editwedding_timelalyout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pickertime_complete).performClick();
		assertFalse(((TextView) wedding.findViewById(R.id.activity_activity_editwedding_time)).getText().toString().isEmpty());
		wedding.findViewById(R.id.activity_editwedding_addphotolayout).performClick();
		Intent album = shadowOf(wedding).getNextStartedActivityForResult().intent;
		assertEquals(4, album.getIntExtra("photoType", 0));
		shadowOf(wedding).receiveResult(album, 10022, new Intent().putExtra("header_path", MealThemeActivityTest.photo("cover.jpg")));
		wedding.findViewById(R.id.activity_editwedding_addimage).performClick();
		MealThemeActivityTest.pick("相册");
		album = shadowOf(wedding).getNextStartedActivityForResult().intent;
		shadowOf(wedding).receiveResult(album, 1011, new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(MealThemeActivityTest.photo("hall.jpg")))));
		shadowOf(getMainLooper()).idle();

		wedding.findViewById(R.id.activity_editwedding_previewlayout).performClick();
		ShadowActivity.IntentForResult next = shadowOf(wedding).getNextStartedActivityForResult();
		WeddingMealPreViewActivity preview = Robolectric.buildActivity(WeddingMealPreViewActivity.class, next.intent).setup().get();
		assertEquals("Tom & Lily", ((TextView) preview.findViewById(R.id.activity_editwedding_andname)).getText().toString());
		preview.findViewById(R.id.base_title_btnrightll).performClick();
		TestApp.await(preview::isFinishing);

		Intent page = shadowOf(preview).getNextStartedActivity();
		assertEquals(WebLoadActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith(server.host() + "p/meal/wedding/"));
		JSONObject meal = new JSONObject(server.weddingMeal(Long.parseLong(url.substring(url.lastIndexOf('/') + 1))));
		assertEquals("Tom", meal.getString("groom"));
		assertEquals("Grand Hotel", meal.getString("address"));
		assertEquals(me, meal.getLong("yuefanId"));
		assertTrue(meal.getString("weddingCover").startsWith(server.host() + "files/"));
		assertTrue(server.mealContent(meal.getString("mealContentKey")).startsWith("[{\"type\":2,\"value\":\"" + server.host() + "files/"));
		shadowOf(wedding).receiveResult(next.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertTrue(wedding.isFinishing());
		server.stop();
	}
}
