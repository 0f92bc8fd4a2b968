package com.brivedor.meal.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.brivedor.meal.R;

/**
 * 可左滑露出删除按钮的列表项: 内容 (view_content) 右边是删除区 (delete_layout, 内含 delete).
 * 由 CustomSwipeListView 把触摸事件交给 onRequireTouchEvent.
 */
public class SwipeItemView extends LinearLayout {

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	private LinearLayout mViewContent;
	private View mHolder;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mLastX;
	private int mDownX;
	private int mDownY;
	private boolean mSwiping;

	public SwipeItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mViewContent = new LinearLayout(context);
		mViewContent.setId(R.id.view_content);
		addView(mViewContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout holder = new LinearLayout(context);
		holder.setId(R.id.delete_layout);
		holder.setGravity(Gravity.CENTER);
		holder.setBackgroundColor(getResources().getColor(R.color.chat_itemmsg_delete));
		TextView delete = new TextView(context);
		delete.setId(R.id.delete);
		delete.setText(R.string.chat_itemmsg_delete);
		delete.setTextColor(Color.WHITE);
		holder.addView(delete);
		int width = (int) (80 * getResources().getDisplayMetrics().density);
		addView(holder, new LayoutParams(width, LayoutParams.MATCH_PARENT));
		mHolder = holder;
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		smoothScrollTo(0);
	}

	/**
	 * 处理列表交来的触摸事件, 正在横向滑动时返回 true
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mSwiping = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && Math.abs(x - mDownX) > 2 * Math.abs(y - mDownY) && Math.abs(x - mDownX) > 10) {
				mSwiping = true;
				notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			if (mSwiping) {
				scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() + mLastX - x)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mSwiping) {
				boolean open = getScrollX() > holderWidth / 2;
				smoothScrollTo(open ? holderWidth : 0);
				notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
			}
			break;
		}
		mLastX = x;
		return mSwiping;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		mScroller.startScroll(getScrollX(), 0, destX - getScrollX(), 0, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
