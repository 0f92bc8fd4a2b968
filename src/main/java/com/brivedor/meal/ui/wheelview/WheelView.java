package com.brivedor.meal.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 显示当前项和上下各两项, 上下拖动切换当前项 (拖过半项就换一项), 当前项改变时通知 OnWheelChangedListener
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private float mLastY;
	// 拖动的距离 (像素), 向下为正
	private float mOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		mLinePaint.setColor(Color.LTGRAY);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// 新的项数较少时取最后一项
		if (mCurrentItem >= getCount()) {
			setCurrentItem(getCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	/** 是否循环 (最后一项之后是第一项) */
	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	/** 文字大小 (像素) */
	public void setTextSize(int px) {
		mTextPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** 设当前项, 超出范围时循环的取模, 否则取最近的一项 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		index = mCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		return (int) (mTextPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (mTextPaint.getTextSize() * 4);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float cx = getWidth() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
		float baseline = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (mCyclic && count > 0) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + mOffset;
			// 离中间越远颜色越浅
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1)));
			mTextPaint.setColor(Color.argb((int) (255 * (1 - distance * 0.8f)), 0x33, 0x33, 0x33));
			canvas.drawText(mAdapter.getItem(index), cx, y + baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float half = getItemHeight() / 2f;
			mOffset += y - mLastY;
			while (Math.abs(mOffset) > half) {
				// 向下拖出现前面的项
				int step = mOffset > 0 ? -1 : 1;
				int next = mCurrentItem + step;
				if (!mCyclic && (next < 0 || next >= getCount())) {
					mOffset = -step * half;
					break;
				}
				setCurrentItem(next);
				mOffset += step * getItemHeight();
			}
			invalidate();
			break;
		default:
			mOffset = 0;
			invalidate();
			break;
		}
		mLastY = y;
		return true;
	}
}
