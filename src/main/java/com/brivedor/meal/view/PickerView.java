package com.brivedor.meal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 滚轮选择器: 竖向列出时间值 (按给定格式显示), 中间一行为选中项.
 * 上下拖动换选中项, 松手时 onSelect 报告选中值; setData/setSelected/setOnSelectListener 时 onDefault 报告当前值.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(long value);

		void onDefault(long value);
	}

	// 同时显示的行数
	private static final int SHOW_COUNT = 5;

	private List<Long> mDataList = new ArrayList<Long>();
	private SimpleDateFormat mFormat;
	private int mCurrentSelected;
	// 拖动中选中行偏离中间的距离
	private float mMoveLen;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<Long> values, String pattern) {
		mDataList = new ArrayList<Long>(values);
		mFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
		notifyDefault();
	}

	public void setSelected(int selected) {
		mCurrentSelected = selected;
		mMoveLen = 0;
		invalidate();
		notifyDefault();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
		notifyDefault();
	}

	private void notifyDefault() {
		if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
			mSelectListener.onDefault(mDataList.get(mCurrentSelected));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) SHOW_COUNT;
		float centerY = getHeight() / 2f;
		for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + mMoveLen + i * itemHeight;
			// 离中间越远字越小越淡
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / (centerY + itemHeight));
			mPaint.setTextSize(itemHeight * (0.3f + 0.3f * scale));
			mPaint.setColor(Color.argb((int) (60 + 195 * scale), 0x33, 0x33, 0x33));
			String text = mFormat.format(mDataList.get(index));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(text, (getWidth() - mPaint.measureText(text)) / 2, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemHeight = getHeight() / (float) SHOW_COUNT;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// 拖过半行就换到相邻一项
			while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= itemHeight;
			}
			while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += itemHeight;
			}
			mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}
}
