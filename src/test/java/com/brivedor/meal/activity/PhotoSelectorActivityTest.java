package com.brivedor.meal.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brivedor.meal.R;
import com.brivedor.meal.TestApp;
import com.brivedor.meal.view.PhotoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Photos: the album picker, the camera, clipping a cover, the older cropper and the slide preview. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorActivityTest {
	private static final String[] ALBUM = new String[2];

	/** The device's photo album (MediaStore): the paths of ALBUM, newest first. */
	public static class Album extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (String path : ALBUM)
				c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String photo(String name, int size) throws Exception {
		File f = new File(TestApp.context().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f.getAbsolutePath();
	}

	private static GridView album(int photoType) throws Exception {
		ALBUM[0] = photo("a.jpg", 400);
		ALBUM[1] = photo("b.jpg", 400);
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		Intent i = new Intent(TestApp.context(), PhotoSelectorActivity.class).putExtra("photoType", photoType);
		Activity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, i).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gv_photos_ar);
		TestApp.await(() -> grid.getChildCount() == 2);
		return grid;
	}

	@Test
	public void picksPhotosFromTheAlbum() throws Exception {
		GridView grid = album(3);
		((PhotoItem) grid.getChildAt(1)).cbPhoto.performClick();
		((PhotoItem) grid.getChildAt(0)).cbPhoto.performClick();
		Activity picker = (Activity) grid.getContext();
		picker.findViewById(R.id.base_title_btnrightll).performClick();
		assertEquals(1011, shadowOf(picker).getResultCode());
		assertEquals(Arrays.asList(ALBUM[1], ALBUM[0]), shadowOf(picker).getResultIntent().getSerializableExtra("photos"));
	}

	@Test
	public void clipsACover() throws Exception {
		GridView grid = album(4);
		Activity picker = (Activity) grid.getContext();
		grid.getChildAt(1).performClick();
		ShadowActivity.IntentForResult clip = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(ALBUM[1], clip.intent.getStringExtra("sor"));
		Activity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip.intent).setup().get();
		shadowOf(getMainLooper()).idle();
		clipper.findViewById(R.id.activity_clippicture_ok).performClick();
		shadowOf(picker).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
		assertEquals(10022, shadowOf(picker).getResultCode());
		assertTrue(new File(shadowOf(picker).getResultIntent().getStringExtra("header_path")).length() > 0);
	}

	@Test
	public void clipStaysOpenWhenThePhotoIsDraggedOutOfTheFrame() throws Exception {
		Intent i = new Intent(TestApp.context(), ClipPictureActivity.class).putExtra("sor", photo("a.jpg", 400));
		Activity clipper = Robolectric.buildActivity(ClipPictureActivity.class, i).setup().get();
		shadowOf(getMainLooper()).idle();
		View frame = clipper.findViewById(R.id.activity_clippicture_clipview);
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5000, 5000, 0));
		clipper.findViewById(R.id.activity_clippicture_ok).performClick();
		assertFalse(clipper.isFinishing());
	}

	@Test
	public void takesAPhotoWithTheCamera() throws Exception {
		MealThemeActivity theme = Robolectric.buildActivity(MealThemeActivity.class).setup().get();
		theme.findViewById(R.id.activity_mealtheme_addimage).performClick();
		MealThemeActivityTest.pick("拍照");
		ShadowActivity.IntentForResult camera = shadowOf(theme).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
			Bitmap.createBitmap(1140, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(theme).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ViewGroup rows = (ViewGroup) theme.findViewById(R.id.activity_mealtheme_addcontent);
		TestApp.await(() -> rows.getChildCount() == 1);
		String path = (String) rows.findViewById(R.id.activity_mealtheme_loadphoto).getTag();
		assertEquals(570, BitmapFactory.decodeFile(path).getWidth());
	}

	@Test
	public void cropsAPicture() throws Exception {
		File tar = new File(TestApp.context().getFilesDir(), "head.png");
		Intent i = new Intent(TestApp.context(), CropImageActivity.class).putExtra("sor", photo("big.jpg", 600)).putExtra("tar", tar.getPath());
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, i).setup().get();
		crop.findViewById(R.id.btn_crop).performClick();
		TestApp.await(crop::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(tar.length() > 0);
	}

	@Test
	public void cropReportsAPictureItCouldNotSave() throws Exception {
		File tar = new File(TestApp.context().getFilesDir(), "missing/head.png");
		Intent i = new Intent(TestApp.context(), CropImageActivity.class).putExtra("sor", photo("big.jpg", 600)).putExtra("tar", tar.getPath());
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, i).setup().get();
		crop.findViewById(R.id.btn_crop).performClick();
		TestApp.await(crop::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cropClosesOnAFileThatIsNoPicture() throws Exception {
		File text = new File(TestApp.context().getFilesDir(), "note.jpg");
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("no picture".getBytes());
		}
		Intent i = new Intent(TestApp.context(), CropImageActivity.class).putExtra("sor", text.getPath()).putExtra("tar", new File(TestApp.context().getFilesDir(), "head.png").getPath());
		assertTrue(Robolectric.buildActivity(CropImageActivity.class, i).setup().get().isFinishing());
	}

	@Test
	public void previewTurnsThroughThePhotos() {
		Intent i = new Intent(TestApp.context(), PhotoPreViewActivity.class)
				.putExtra("photos", new ArrayList<>(Arrays.asList("drawable://" + R.drawable.chat_default_img_g, "drawable://" + R.drawable.m_share)));
		Activity preview = Robolectric.buildActivity(PhotoPreViewActivity.class, i).setup().get();
		TextView count = (TextView) preview.findViewById(R.id.base_title_rightbtn_first);
		assertEquals("1/2", count.getText().toString());
		((ViewPager) preview.findViewById(org.jallania.viewswitching.R.id.view_pager_img)).setCurrentItem(1);
		assertEquals("2/2", count.getText().toString());
	}
}
