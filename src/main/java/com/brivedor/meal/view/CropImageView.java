package com.brivedor.meal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪图片控件: 图片居中显示, 上面有一个裁剪框 (框外变暗).
 * 拖动框内移动裁剪框, 拖动右下角改变大小 (固定比例时保持比例); getCroppedImage 返回框内的原图部分.
 */
public class CropImageView extends ImageView {

	private Bitmap mBitmap;
	// 裁剪框, 视图坐标
	private final RectF mCropRect = new RectF();
	private boolean mFixedAspectRatio;
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	private boolean mResizing;
	private float mLastX;
	private float mLastY;
	private final Paint mMaskPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mMaskPaint.setColor(Color.parseColor("#99000000"));
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3);
	}

	/**
	 * 按照片的 Exif 方向转正后显示
	 */
	public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (bitmap != null && degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		setImageBitmap(bitmap);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		super.setImageBitmap(bitmap);
		mCropRect.setEmpty();
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		mFixedAspectRatio = fixedAspectRatio;
		mCropRect.setEmpty();
		invalidate();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		mCropRect.setEmpty();
		invalidate();
	}

	/**
	 * 返回裁剪框内的原图部分
	 */
	public Bitmap getCroppedImage() {
		initCropRect();
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		RectF r = new RectF(mCropRect);
		r.offset(-getPaddingLeft(), -getPaddingTop());
		inverse.mapRect(r);
		int left = Math.max(0, Math.round(r.left));
		int top = Math.max(0, Math.round(r.top));
		int width = Math.max(1, Math.min(mBitmap.getWidth(), Math.round(r.right)) - left);
		int height = Math.max(1, Math.min(mBitmap.getHeight(), Math.round(r.bottom)) - top);
		return Bitmap.createBitmap(mBitmap, left, top, width, height);
	}

	// 图片在视图中显示的区域
	private RectF getImageRect() {
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageMatrix().mapRect(r);
		r.offset(getPaddingLeft(), getPaddingTop());
		return r;
	}

	// 裁剪框初始为图片中间 80%, 固定比例时按比例缩小
	private void initCropRect() {
		if (!mCropRect.isEmpty() || mBitmap == null) {
			return;
		}
		RectF image = getImageRect();
		float w = image.width() * 0.8f;
		float h = image.height() * 0.8f;
		if (mFixedAspectRatio) {
			if (w / h > (float) mAspectRatioX / mAspectRatioY) {
				w = h * mAspectRatioX / mAspectRatioY;
			} else {
				h = w * mAspectRatioY / mAspectRatioX;
			}
		}
		mCropRect.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		initCropRect();
		RectF r = mCropRect;
		canvas.drawRect(0, 0, getWidth(), r.top, mMaskPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mMaskPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mMaskPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mMaskPaint);
		canvas.drawRect(r, mBorderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		float touchSize = 30 * getResources().getDisplayMetrics().density;
		RectF image = getImageRect();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mResizing = Math.abs(x - mCropRect.right) < touchSize && Math.abs(y - mCropRect.bottom) < touchSize;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mLastX;
			float dy = y - mLastY;
			if (mResizing) {
				float right = Math.max(mCropRect.left + touchSize, Math.min(image.right, mCropRect.right + dx));
				float bottom = Math.max(mCropRect.top + touchSize, Math.min(image.bottom, mCropRect.bottom + dy));
				if (mFixedAspectRatio) {
					bottom = mCropRect.top + (right - mCropRect.left) * mAspectRatioY / mAspectRatioX;
					if (bottom > image.bottom) {
						bottom = image.bottom;
						right = mCropRect.left + (bottom - mCropRect.top) * mAspectRatioX / mAspectRatioY;
					}
				}
				mCropRect.right = right;
				mCropRect.bottom = bottom;
			} else {
				dx = Math.max(image.left - mCropRect.left, Math.min(image.right - mCropRect.right, dx));
				dy = Math.max(image.top - mCropRect.top, Math.min(image.bottom - mCropRect.bottom, dy));
				mCropRect.offset(dx, dy);
			}
			invalidate();
			break;
		}
		mLastX = x;
		mLastY = y;
		return true;
	}
}
