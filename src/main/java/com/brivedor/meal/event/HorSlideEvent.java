/*
 * Turns a touch sequence into left or right swipe callbacks. The owning view passes each
 * MotionEvent to onTouchEvent: ACTION_DOWN records the start point, and ACTION_UP compares the end
 * point with it. The listener given at construction receives toRightHorSlide for a leftward drag
 * and toLeftHorSlide for a rightward one, and onTouchEvent returns true only when one of them
 * fired.
 */
package com.brivedor.meal.event;

import android.view.MotionEvent;

/**
 * @func :左右滑动监听
 */

public class HorSlideEvent {

    private int mLastX = 0;
    private int mLastY = 0;

    /**
     * Factor by which horizontal travel must exceed vertical travel: with a deltaY of 60, deltaX
     * must reach at least 120 to count as horizontal.
     */
    private static final int TAN = 2;
    private HorSlideListener horSlideListener;

    private int prevXPosition;
    private int prevYPosition;
    private int nowXPosition;
    private int nowYPosition;
    private boolean isHorizontalMove;

    public interface HorSlideListener{

        void toLeftHorSlide();
        void toRightHorSlide();

    }

    public HorSlideEvent(HorSlideListener horSlideListener) {
        this.horSlideListener = horSlideListener;
    }

    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                prevXPosition = (int)event.getX();
                prevYPosition = (int)event.getY();
                isHorizontalMove = false;

                break;
            case MotionEvent.ACTION_UP:
                // prevXPosition and prevYPosition are set by the ACTION_DOWN pass, so these deltas span the
                // whole gesture.
                int deltaX = x - prevXPosition;
                int deltaY = y - prevYPosition;
                if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    isHorizontalMove = false;
                    break;
                }
                isHorizontalMove = true;//横向移动
                nowXPosition = (int)event.getX();
                nowYPosition = (int)event.getY();

                if (isHorizontalMove) {
                    // Both branches need more than 100 pixels of sideways travel and less than 100
                    // vertically; from (300,200) to (150,230) gives -150 and 30, so
                    // toRightHorSlide fires.
                    if((nowXPosition-prevXPosition)<-100 && Math.abs(nowYPosition-prevYPosition)<100){
                        horSlideListener.toRightHorSlide();
                        return true;
                    }else if((nowXPosition-prevXPosition)>100 && Math.abs(nowYPosition-prevYPosition)<100){

                        horSlideListener.toLeftHorSlide();
                        return true;
                    }
                    return false;
                }
                break;

        }

        mLastX = x;
        mLastY = y;

        return false;
    }


}
