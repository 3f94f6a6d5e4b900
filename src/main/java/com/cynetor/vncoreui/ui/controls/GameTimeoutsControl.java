/*
 * Draws a horizontal row of same-sized rectangles, one per timeout, coloring the leftmost "used"
 * ones in one color and the rest in another. The measured size comes only from the slot size,
 * gutter and count, so the parent's measure specs are ignored. onDraw reuses one Paint and changes
 * only its color per slot. The setters only store values; none of them requests a new layout or
 * redraw.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.vncoredata.utils.Screen;

public class GameTimeoutsControl extends View {

    protected int m_BackgroundColor;
    protected int m_UsedTimeoutColor;
    protected int m_RemainTimeoutColor;
    protected int m_TimeoutWidth;
    protected int m_TimeoutHeight;
    protected int m_InnerGutterX;

    protected int m_TimeoutsCount;
    protected int m_UsedTimeoutsCount;

    protected Paint m_TimeoutPaint;

    public GameTimeoutsControl(Context context) {
        super(context);

        setBackgroundColor(Color.BLACK);
        m_UsedTimeoutColor = 0xFF555555;
        m_RemainTimeoutColor = 0xFFCBD215;
        m_TimeoutWidth = Screen.ddpX(15);
        m_TimeoutHeight = Screen.ddpY(5);
        m_InnerGutterX = Screen.ddpX(3);
        m_TimeoutsCount = 3;
        m_UsedTimeoutsCount = 0;

        m_TimeoutPaint = new Paint();
    }

    public static GameTimeoutsControl create(ViewGroup superview) {
        GameTimeoutsControl view = new GameTimeoutsControl(superview.getContext());
        superview.addView(view);
        return view;
    }

    public int getUsedTimeoutColor() {
        return m_UsedTimeoutColor;
    }

    public void setUsedTimeoutColor(int color) {
        m_UsedTimeoutColor = color;
    }

    public int getRemainTimeoutColor() {
        return m_RemainTimeoutColor;
    }

    public void setRemainTimeoutColor(int color) {
        m_RemainTimeoutColor = color;
    }

    public int getInnerGutterX() {
        return m_InnerGutterX;
    }

    public void setInnerGutterX(int value) {
        m_InnerGutterX = value;
    }

    public int getTimeoutWidth() {
        return m_TimeoutWidth;
    }

    public void setTimeoutWidth(int value) {
        m_TimeoutWidth = value;
    }

    public int getTimeoutHeight() {
        return m_TimeoutHeight;
    }

    public void setTimeoutHeight(int value) {
        m_TimeoutHeight = value;
    }

    public int getTimeoutsCount() {
        return m_TimeoutsCount;
    }

    public void setTimeoutsCount(int value) {
        m_TimeoutsCount = value;
    }

    public int getUsedTimeoutsCount() {
        return m_UsedTimeoutsCount;
    }

    public void setUsedTimeoutsCount(int value) {
        m_UsedTimeoutsCount = value;
    }

    public int getRemainTimeoutsCount() {
        // Remaining is total minus used, clamped to 0..total: with 3 total and 5 used the result
        // is 0, and a negative used count such as -2 gives 5, which is then capped to 3.
        int value = Math.max(m_TimeoutsCount - m_UsedTimeoutsCount, 0);
        return Math.min(value, m_TimeoutsCount);
    }

    public void setRemainTimeoutsCount(int value) {
        // Inverse of getRemainTimeoutsCount: it stores used = total - value, clamped to 0..total,
        // so with 3 total, setting 1 remaining stores 2 used and setting 7 remaining stores 0.
        int usedValue = Math.max(m_TimeoutsCount - value, 0);
        m_UsedTimeoutsCount = Math.min(usedValue, m_TimeoutsCount);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is one slot per timeout plus a gutter between each adjacent pair; with the
        // defaults in ddp units that is 3*15 + 2*3 = 51. A count of zero gives a width of 0,
        // because the gutter term is clamped rather than going negative.
        int width = (m_TimeoutWidth * m_TimeoutsCount) + (Math.max(m_TimeoutsCount - 1, 0) * m_InnerGutterX);
        setMeasuredDimension(width, m_TimeoutHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leadX = 0;
        // Centers the row vertically when the view is laid out taller than one slot; if it is
        // shorter, leadY goes negative.
        int leadY = (getHeight() - m_TimeoutHeight) / 2;

        for (int i = 0; i < m_TimeoutsCount; i++) {
            // Slots with an index below the used count get the used color, so used timeouts fill
            // from the left.
            m_TimeoutPaint.setColor( (i < m_UsedTimeoutsCount) ? m_UsedTimeoutColor : m_RemainTimeoutColor );
            canvas.drawRect(leadX, leadY, leadX + m_TimeoutWidth, leadY + m_TimeoutHeight, m_TimeoutPaint);
            leadX += m_TimeoutWidth + m_InnerGutterX;
        }
    }
}
