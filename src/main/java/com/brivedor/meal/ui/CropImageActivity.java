/*
 * Lets the user crop a picture to a square and saves the result as a PNG at a target path, both
 * paths arriving as the "sor" and "tar" intent extras. onCreate decodes the source, hands it to
 * CropImageView with a fixed 10:10 ratio and wires the crop and cancel buttons. Tapping crop
 * starts CompressThread, which takes the cropped bitmap, shrinks it through imageZoom until its
 * PNG encoding is at most 150 KB, writes it with saveBitmap and posts 0 or 1 to updateHandler. The
 * handler runs on the thread that created the activity, sets RESULT_OK only for 0 and finishes
 * either way.
 */
package com.brivedor.meal.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.utils.FileUtil;
import com.brivedor.meal.utils.ImageUtils;
import com.brivedor.meal.view.CropImageView;
import com.brivedor.meal.utility.DebugUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends RootActivity {

	private static final String TAG = "CropImageActivity";
	CropImageView cropImageView = null;
	private String sorPath = null, tarPath = null;
	private Uri sorUri = null;
	Bitmap croppedImage;
	/**
	 * Used for both width and height, so the crop frame is square; only the ratio matters.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private static boolean isScale=false;
	/**
	 * Set by saveBitmap when opening or writing the file throws; CompressThread reads it to choose
	 * message 1 for failure or 0 for success.
	 */
	private volatile boolean saveFailed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("头像裁剪");
		// Callers must supply both "sor" and "tar"; sorPath is used as a file path right away.
		sorPath = getIntent().getExtras().getString("sor");
		tarPath = getIntent().getExtras().getString("tar");
		sorUri = Uri.fromFile(new File(sorPath));
		DebugUtil.debug(TAG, "原图：" + sorPath);
		DebugUtil.debug(TAG, "目标：" + tarPath);
		cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		// A null decode ends the activity with a toast and no result, so the caller sees
		// RESULT_CANCELED.
		Bitmap source = decodeUriAsBitmap(sorUri);
		if (source == null) {
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The source file's EXIF data goes to the view with the bitmap; if ExifInterface cannot
		// read the file, the bitmap is shown without it.
		try {
			cropImageView.setImageBitmap(source,
					new ExifInterface(sorPath));
		} catch (IOException e) {
			e.printStackTrace();
			cropImageView.setImageBitmap(source);
		}
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES,
		DEFAULT_ASPECT_RATIO_VALUES);
		//图片太小，提示让继续上传
		if(isScale){
			isScale=false;
			 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("您选择的图片太小,换一张吧");
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
		        AlertDialog alert = builder.create();
		        alert.setButton(DialogInterface.BUTTON1, "好的", mClickListener);
		        alert.show();
		        cropImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		        findViewById(R.id.crop_tips).setVisibility(View.VISIBLE);
		}
		final Button cropButton = (Button) findViewById(R.id.btn_crop);
		final Button cleButton = (Button) findViewById(R.id.btn_cancle);
		cropButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				croppedImage = cropImageView.getCroppedImage();
				// The buttons are made unclickable right after the thread starts, so a second tap
				// cannot launch another save; they stay that way because the handler finishes the
				// activity.
				new Thread(new CompressThread()).start();
				cropButton.setText("正在处理");
				cropButton.setClickable(false);
				cleButton.setClickable(false);
			}
		});
		cleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 文件处理线程
	 */
	private class CompressThread implements Runnable {
		@Override
		public void run() {
			// The crop is taken again here, off the main thread, and replaces the one stored by
			// the click handler.
			croppedImage = cropImageView.getCroppedImage();
			DebugUtil.debug(TAG, "w="+croppedImage.getWidth() + "h="+croppedImage.getHeight());
			File tarFile = new File(tarPath);
			// A failed createNewFile is only logged; saveBitmap deletes and reopens the file
			// anyway, so write errors surface there through saveFailed.
			if (!tarFile.exists()) {
				try {
					tarFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			DebugUtil.debug(TAG, "tar file path:" + tarFile.getAbsolutePath());
			saveBitmap(croppedImage, tarFile);
			DebugUtil.debug(TAG, "tar file size:" + tarFile.length() / 1024 + "k");
			updateHandler.sendEmptyMessage(saveFailed ? 1 : 0);
		}

	}

	/*
	 * 关闭该Activity
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other value, such as 1, finishes without setting a result, which leaves
			// RESULT_CANCELED for the caller.
			if (msg.what == 0) {
				setResult(RESULT_OK);
			}
			finish();
		}
	};

	/*
	 * 解析压缩文件
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			// Decodes at half size first to save memory; if that gives a height under 300 px it
			// decodes again at full size, so a 500 px tall image comes out near 500 px rather than
			// 250.
			bmpFactoryOptions.inSampleSize = 2;
			bitmap = ImageUtils.decodeUri(getContentResolver(), uri, bmpFactoryOptions);
			if (bitmap != null && bitmap.getHeight() < 300) {
				bmpFactoryOptions.inSampleSize = 1;
				bitmap = ImageUtils.decodeUri(getContentResolver(), uri, bmpFactoryOptions);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/*
	 * 保存图片
	 */
	public void saveBitmap(Bitmap bm, File f) {
		// 生成path这个图片文件，如果同名存在则删除自己
		saveFailed = false;
		// saveFailed is reset on each call, and any existing file is removed so FileOutputStream
		// writes a fresh one.
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			// imageZoom returns the argument itself when it is already small enough, so the bitmap
			// recycled below may be the caller's own.
			bm = imageZoom(bm);
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			// Clearing out after a successful close keeps closeQuietly in finally from closing it
			// a second time; after an exception out is still set and is closed there.
			out = null;
			if (bm != null) {
				bm.recycle();
			}
		} catch (FileNotFoundException e) {
			saveFailed = true;
			e.printStackTrace();
		} catch (IOException e) {
			saveFailed = true;
			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(out);
		}
	}

	/*
	 * 图片压缩方法
	 */
	private Bitmap imageZoom(Bitmap bitmap) {
		// 图片允许最大空间 单位：KB
		double maxSize = 150.00;
		// 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is encoded into memory only to measure its PNG size; the bytes are then
		// thrown away.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapBytes = baos.toByteArray();
		// 将字节换成KB
		double mid = bitmapBytes.length / 1024;
		DebugUtil.debug(TAG, "bitmap size:" + mid + "k");
		// 判断bitmap占用空间是否大于允许最大空间
		if (mid > maxSize) {
			DebugUtil.debug(TAG, "开始压缩");
			// 获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			// （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
			bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(i),
					bitmap.getHeight() / Math.sqrt(i));
			// 递归调用压缩后的大小是否在允许最大空间内
			bitmap = imageZoom(bitmap);
		}
		return bitmap;
	}

	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the dialog's single button is handled, and it closes the crop screen.
			case DialogInterface.BUTTON1:
				finish();
			}
		}
	};

	@Override
	protected int getContentViewId() {
		return R.layout.activity_crop_kakao;
	}
}
