package com.brivedor.meal.service;

import android.content.ClipData;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 长按拖动：长按时开始拖动当前触摸的 view
 */
public class DrapGestureListener extends GestureDetector.SimpleOnGestureListener {
	private View mDrapView;

	public void setDrapView(View drapView) {
		mDrapView = drapView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		mDrapView.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(mDrapView), mDrapView, 0);
	}
}
