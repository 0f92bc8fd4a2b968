package com.brivedor.meal.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivedor.meal.R;
import com.brivedor.meal.app.MealApplication;
import com.brivedor.meal.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：图片在 ClipImageView 的取景框下拖动/缩放，确定后截取框内部分
 * 传入 "sor"(原图路径)，返回 RESULT_OK + "header_path"(裁剪后的文件路径)
 */
public class ClipPictureActivity extends BaseActivity implements View.OnTouchListener {
	private View clipView;
	private ImageView srcPic;
	private Bitmap bitmap;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/** 0 无，1 拖动，2 缩放 */
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clippicture);
		MealApplication.getInstance().addActivity(this);
		bitmap = decodeFile(getIntent().getStringExtra("sor"));
		clipView = findViewById(R.id.activity_clippicture_clipview);
		// 图片放在取景框下面，大小位置与取景框相同
		srcPic = new ImageView(this);
		srcPic.setScaleType(ImageView.ScaleType.MATRIX);
		srcPic.setImageBitmap(bitmap);
		((ViewGroup) clipView.getParent()).addView(srcPic, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		clipView.setOnTouchListener(this);
		clipView.post(new Runnable() {
			@Override
			public void run() {
				initMatrix();
			}
		});
		findViewById(R.id.activity_clippicture_cancel).setOnClickListener(this);
		findViewById(R.id.activity_clippicture_ok).setOnClickListener(this);
	}

	/** 按屏幕缩小采样，避免大图占满内存 */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1280);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 取景框，与 ClipImageView.onDraw 画的框一致 */
	private RectF getClipRect() {
		int width = clipView.getWidth();
		int height = clipView.getHeight();
		return new RectF((width - height / 2) / 2, height / 5, (height / 2 + width) / 2, height * 2 / 3);
	}

	/** 初始让图片铺满取景框并居中 */
	private void initMatrix() {
		RectF rect = getClipRect();
		float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(rect.centerX() - bitmap.getWidth() * scale / 2, rect.centerY() - bitmap.getHeight() * scale / 2);
		srcPic.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == 2) {
				float scale = spacing(event) / oldDist;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			srcPic.setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 取景框映射回原图坐标后截取，保存到 temp/pictures
	 */
	public File clipPicture() throws IOException {
		RectF rect = getClipRect();
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapRect(rect);
		int left = Math.max(0, (int) rect.left);
		int top = Math.max(0, (int) rect.top);
		int right = Math.min(bitmap.getWidth(), (int) rect.right);
		int bottom = Math.min(bitmap.getHeight(), (int) rect.bottom);
		if (right <= left || bottom <= top) {
			throw new IOException("clip area is empty");
		}
		Bitmap clip = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
		File tar = FileUtil.createFile(this, "temp/pictures");
		FileOutputStream out = new FileOutputStream(tar);
		clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.flush();
		out.close();
		return tar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_clippicture_cancel:
			finish();
			break;
		case R.id.activity_clippicture_ok:
			try {
				Intent data = new Intent();
				data.putExtra("header_path", clipPicture().getAbsolutePath());
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "裁剪失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			finish();
			break;
		default:
			break;
		}
	}
}
