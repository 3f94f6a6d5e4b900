/*
 * Draws an antialiased filled circle centred in the view, with the view's shorter side as its
 * diameter; setCircleColor changes the paint and requests a redraw.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Filled circle (a badge) as large as the view's shorter side, centred.
 */
public class CircleControl extends View {

    private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleControl(Context context) {
        super(context);
    }

    public void setCircleColor(int color) {
        m_Paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 40x30 view the centre is (20, 15) and the radius is 15, so the circle touches the
        // top and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, m_Paint);
    }
}
