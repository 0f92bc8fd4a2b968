package com.brivedor.meal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 弹性ScrollView: 到顶/到底后还能多拉出一段, 松手弹回; 滚动时通知 ScrollViewListener
 */
public class ElasticScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ElasticScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	// 最多拉出的距离 (dp)
	private static final int MAX_OVERSCROLL_DP = 60;

	private ScrollViewListener scrollViewListener;

	public ElasticScrollView(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		int max = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, max, isTouchEvent);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
