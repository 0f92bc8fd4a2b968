/*
 * Classifies a finished touch as a left or right swipe and calls back through `HorSlideListener`.
 * The caller forwards each `MotionEvent`. `ACTION_DOWN` records the start point, and only
 * `ACTION_UP` can trigger a callback and return true. A swipe needs horizontal travel of at least
 * twice the vertical travel, more than 100 px horizontally and less than 100 px vertically.
 */
package com.brivedor.meal.manager.handle;

import android.view.MotionEvent;

/**
 * 此类提供activity左右滑动回调的方法
 *
 */
public class HorSlideEventHandler {

	/**
	 * The ratio between horizontal and vertical travel; for example, dx=150 with dy=80 fails,
	 * because 150 < 160.
	 */
	private static final int TAN = 2;

	private int mLastX = 0;
	private int mLastY = 0;
	
	private boolean isHorizontalMove;

	private int nowXPosition;
	private int nowYPosition;

	private int prevXPosition;
	private int prevYPosition;
	
	private HorSlideListener horSlideListener;
	
	public HorSlideEventHandler(HorSlideListener horSlideListener){
		this.horSlideListener = horSlideListener;
	}
	public interface HorSlideListener{
		// 向右滑动
		void toRightHorSlide();
		
		//向左滑动
		void toLeftHorSlide();
	}
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			prevXPosition = (int) event.getX();
			prevYPosition = (int) event.getY();
			isHorizontalMove = false;
			break;
		case MotionEvent.ACTION_UP:
			int deltaX = x - prevXPosition;
			int deltaY = y - prevYPosition;
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				isHorizontalMove = false;
				break;
			}
			isHorizontalMove = true;
			nowXPosition = (int) event.getX();
			nowYPosition = (int) event.getY();
			if(isHorizontalMove){
				// Example: dx=-150 with dy=40 means the finger moved left, and this calls
				// `toRightHorSlide`; dx=+150 would call `toLeftHorSlide`.
				if ((nowXPosition - prevXPosition) < -100 && Math.abs(nowYPosition - prevYPosition) < 100) {
					horSlideListener.toRightHorSlide();
					return true;
				} else if((nowXPosition - prevXPosition) > 100 && Math.abs(nowYPosition - prevYPosition) < 100){
					horSlideListener.toLeftHorSlide();
					return true;
				}else {
					return false;
				}
			}
			break;
		}
		mLastX = x;
		mLastY = y;
		return false;
	}
}
