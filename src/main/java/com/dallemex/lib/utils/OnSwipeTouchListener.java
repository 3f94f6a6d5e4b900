/*
 * Feeds every touch on the view to a GestureDetector whose fling callback classifies mostly
 * horizontal flings as left or right swipes; subclasses override the two swipe methods.
 */
package com.dallemex.lib.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings on a view into onSwipeLeft / onSwipeRight calls. Every touch is consumed,
 * so the view needs not be clickable.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector detector;

    public OnSwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling can arrive without its down event, and is then not reported as a swipe.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // A fling is rejected when it is more vertical than horizontal, moves less than
                // 100 px across, or is slower than 100 px/s horizontally. Example: dx -150, dy 40
                // and velocityX -800 call onSwipeLeft; dx 80 is too short.
                if (Math.abs(dx) < Math.abs(e2.getY() - e1.getY())
                        || Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                    return false;
                }
                if (dx < 0) {
                    onSwipeLeft();
                } else {
                    onSwipeRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    /**
     * Empty by default, so a swipe without an override does nothing.
     */
    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
