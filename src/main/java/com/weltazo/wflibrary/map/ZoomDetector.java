package com.weltazo.wflibrary.map;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

/**
 * Detects zoom gestures created by a pair of fingers touching the screen.
 */
class ZoomDetector {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = ZoomDetector.class.getSimpleName();

    private int previousPointerCount = 0;
    private int currentPointerCount = 0;

    private float previousDistance;
    private float currentDistance;

    private PointF pivot = new PointF(0, 0);

    private MotionEvent event;

    private OnZoomListenerWF zl;

    public ZoomDetector(OnZoomListenerWF onZoomListener) {
        this.zl = onZoomListener;
    }

    /**
     * Detects a new zoom action or continuation of an ongoing zoom action.
     *
     * @param event is an object encapsulating the details of a touch event
     * detected by the screen.
     * @return <code>true</code> if the zoom gesture was detected, otherwise
     * <code>false</code>.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The event is held only for the length of this call so the helper methods can read it,
        // then cleared.
        this.event = event;

        boolean result;
        // A new zoom is checked before continuation, so the first two-finger event only resets the
        // distances and reports no scale.
        if (startNewZoom()) {
            resetZoom();
            result = true;
        } else if (zoomed()) {
            zoom();
            result = true;
        } else {
            result = false;
        }

        this.event = null;

        return result;
    }

    /**
     * Determines whether a new zoom gesture is initiated or an ongoing one was
     * finished. If a new zoom gesture is determined, then a zoom pivot is also
     * calculated.
     *
     * @return <code>true</code> if a new zoom gesture is detected, otherwise
     * <code>false</code>.
     */
    private boolean startNewZoom() {
        boolean newZoom = false;
        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN for any finger compares
        // equal.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        currentPointerCount = event.getPointerCount();

        if (action == MotionEvent.ACTION_UP) {
            // On ACTION_UP the lifted finger is still counted by getPointerCount, so one is taken
            // off to record that no fingers remain.
            currentPointerCount--;
        } else {
            // there was previously 1 finger touching the screen and now there
            // are 2, so a new zoom starts and the pivot needs to be calculated
            if (previousPointerCount == 1 && currentPointerCount == 2) {
                setPivot();
                newZoom = true;
            }
        }

        previousPointerCount = currentPointerCount;

        return newZoom;
    }

    /**
     * Sets the zoom pivot to the average of the points of touch.
     */
    private void setPivot() {
        // Midpoint of the first two pointers; touches at (100, 200) and (300, 400) give a pivot of
        // (200, 300).
        float xCenter = (event.getX(0) + event.getX(1)) / 2;
        float yCenter = (event.getY(0) + event.getY(1)) / 2;

        pivot.x = xCenter;
        pivot.y = yCenter;
    }

    private void resetZoom() {
        // Setting both distances to the same value makes the first ratio after a reset equal 1.
        currentDistance = previousDistance = getDistance();
    }

    /**
     * Detects a zoom action.
     *
     * @return <code>true</code> if exactly two fingers are touching the
     * screen, otherwise <code>false</code>.
     */
    private boolean zoomed() {
        // Three or more fingers return false, so no zoom is reported for them.
        return event.getPointerCount() == 2;
    }

    /**
     * Executes a zoom action.
     */
    private void zoom() {
        float scale = calculateScale();
        zl.onZoom(scale, pivot.x, pivot.y);
    }

    /**
     * Calculates the scale of the zooming action based on ratio of difference
     * between the current and previous zooms.
     *
     * @return The calculated zoom scale.
     */
    private float calculateScale() {
        float scale = 1;  // default of no scaling

        // previousDistance is updated even when the ratio is skipped, so the next ratio is taken
        // against this short distance.
        currentDistance = getDistance();
        // distances of 10 or less are ignored
        if (currentDistance > 10)
            // scale = (current zoom distance) / (previous zoom distance)
            // where, zoom distance = distance between touch points
            scale = currentDistance / previousDistance;
        previousDistance = currentDistance;

        return scale;
    }

    /**
     * Calculates the distance between the first two points of touch.
     */
    private float getDistance() {
        // Only pointer indices 0 and 1 are measured; offsets of 3 and 4 give a distance of 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

}
