package com.brivedor.zxinglib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.brivedor.zxinglib.Constants;

/**
 * 扫描取景框: 中间正方形取景框外是半透明遮罩, 框角为白色, 红色扫描线在框内上下移动, 框下显示提示文字
 */
public class ViewfinderView extends View {

	// 扫描线每次刷新移动的距离 (px) 与刷新间隔 (ms)
	private static final int LASER_STEP = 6;
	private static final long ANIMATION_DELAY = 20L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private int laserTop;

	public ViewfinderView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// 取景框: 短边的 3/5, 居中
		int size = Math.min(width, height) * 3 / 5;
		frame.set((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);

		// 框外遮罩
		paint.setColor(Color.parseColor(Constants.MASKCOLOR));
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 四个框角
		float density = getResources().getDisplayMetrics().density;
		int len = (int) (16 * density);
		int thick = (int) (3 * density);
		paint.setColor(Color.parseColor(Constants.STATUSCOLOR));
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

		// 扫描线
		laserTop = (laserTop + LASER_STEP) % Math.max(1, frame.height() - thick);
		paint.setColor(Color.parseColor(Constants.LASERCOLOR));
		canvas.drawRect(frame.left + thick, frame.top + laserTop, frame.right - thick,
				frame.top + laserTop + thick / 2 + 1, paint);

		// 提示文字
		paint.setColor(Color.parseColor(Constants.STATUSCOLOR));
		paint.setTextSize(14 * density);
		String[] toasts = { Constants.MSCANTOASTV1, Constants.MSCANTOASTV2 };
		for (int i = 0; i < toasts.length; i++) {
			canvas.drawText(toasts[i], (width - paint.measureText(toasts[i])) / 2,
					frame.bottom + (30 + 20 * i) * density, paint);
		}

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
