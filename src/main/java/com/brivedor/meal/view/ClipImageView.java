/*
 * Draws a translucent dark mask over the whole view except a central window, then outlines that
 * window with a one-pixel border in the border colour, marking the area a crop keeps.
 */
package com.brivedor.meal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪的四周阴影部分
 */

public class ClipImageView extends View {
	
	
	
	//默认是白色
	private int mBorderColor = Color.parseColor("#FFFFFF");

	public ClipImageView(Context context) {
		super(context);
	}
	
	

	
	
	
	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The window runs from h/5 to 2h/3 vertically and is h/2 wide, centred horizontally; for a
		// 1080x1500 view it covers x 165 to 915 and y 300 to 1000.
		int width = this.getWidth();
		int height = this.getHeight();

		Paint paint = new Paint();
		paint.setColor(0xaa000000);
		paint.setAntiAlias(true);

		// 上
		canvas.drawRect(0, 0, width, height / 5, paint);
		// 左
		canvas.drawRect(0, height / 5, (width - height / 2) / 2,
				height * 2 / 3, paint);
		// 右
		canvas.drawRect((height / 2 + width) / 2, height / 5, width,
				height * 2 / 3, paint);
		// 下
		canvas.drawRect(0, height * 2 / 3, width, height, paint);
		paint.setColor(mBorderColor);

		paint.setStrokeWidth(1);
		// Stroke style is set after the fills so that only the window's outline is drawn, not a
		// filled rectangle over it.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect((width - height / 2) / 2, height * 2 / 3,
				(height / 2 + width) / 2, this.getHeight() / 5, paint);
	}
}
