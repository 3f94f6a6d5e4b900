/*
 * Zooms by scaling the view itself around a pivot. setZoom clamps the scale to the minimum and
 * maximum and each focus fraction to 0..1, and apply sets the pivot to focus times size and both
 * scale factors to the zoom. Pinch events go through the ScaleGestureDetector, whose onScale
 * multiplies the zoom by the gesture's factor. Single-finger moves while zoomed shift the focus
 * instead, and onSizeChanged reapplies the values so the pivot follows a new size.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that zooms with a pinch between its minimum and maximum scale and pans with a drag while
 * zoomed. The focus is a fraction of the view's size (0.5, 0.5 is the centre).
 */
public class TouchImageView extends ImageView {

    private float m_MinZoom = 1;
    private float m_MaxZoom = 3;
    private float m_Zoom = 1;
    private float m_FocusX = 0.5f;
    private float m_FocusY = 0.5f;
    /**
     * Raw screen coordinates of the last touch, so each move step uses only the distance since the
     * previous event.
     */
    private float m_LastX;
    private float m_LastY;

    private final ScaleGestureDetector m_ScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        m_ScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch's own focal point is not used; the zoom keeps the current focus.
                setZoom(m_Zoom * detector.getScaleFactor(), m_FocusX, m_FocusY);
                return true;
            }
        });
    }

    /**
     * The bounds are only stored here, and the current zoom is clamped to them at the next
     * setZoom.
     */
    public void setMinZoom(float zoom) {
        m_MinZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        m_MaxZoom = zoom;
    }

    public boolean isZoomed() {
        return m_Zoom > m_MinZoom;
    }

    public void setZoom(float scale, float focusX, float focusY) {
        m_Zoom = Math.max(m_MinZoom, Math.min(m_MaxZoom, scale));
        m_FocusX = Math.max(0, Math.min(1, focusX));
        m_FocusY = Math.max(0, Math.min(1, focusY));
        apply();
    }

    private void apply() {
        setPivotX(getWidth() * m_FocusX);
        setPivotY(getHeight() * m_FocusY);
        setScaleX(m_Zoom);
        setScaleY(m_Zoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_ScaleDetector.onTouchEvent(event);

        // ACTION_DOWN only records the start point. A move pans only when no pinch is running, the
        // zoom is above the minimum and the view has a size.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_LastX = event.getRawX();
            m_LastY = event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !m_ScaleDetector.isInProgress() && isZoomed() && getWidth() > 0 && getHeight() > 0) {
            // Dragging moves the focus the other way, so the image follows the finger.
            float dx = (event.getRawX() - m_LastX) / (getWidth() * (m_Zoom - 1));
            float dy = (event.getRawY() - m_LastY) / (getHeight() * (m_Zoom - 1));
            m_LastX = event.getRawX();
            m_LastY = event.getRawY();
            // Scaling by z around a pivot shifts the content by (z - 1) times any pivot change, so
            // dividing by size times (z - 1) makes the image move as far as the finger. At width
            // 1000 and zoom 3, a 200 px drag right gives dx = 200 / 2000 = 0.1 and moves the focus
            // from 0.5 to 0.4.
            setZoom(m_Zoom, m_FocusX - dx, m_FocusY - dy);
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }
}
