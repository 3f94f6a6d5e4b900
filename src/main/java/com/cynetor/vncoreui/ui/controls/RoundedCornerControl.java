/*
 * Plain view whose background is drawn by Drawables.setRounded from three stored values: colour,
 * radius and corner mask. The constructor and each setter store their value and call update, so
 * the background is rebuilt on every change. create builds the control, adds it to the given
 * parent and returns it.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.vncoreui.utils.Drawables;

/**
 * Background view whose chosen corners (a Rounding mask) are rounded.
 */
public class RoundedCornerControl extends View {

    /**
     * Empty subclass, so the corner mask constants of Drawables.Rounding can be written as
     * RoundedCornerControl.Rounding.
     */
    public static class Rounding extends Drawables.Rounding {
    }

    private int m_Radius;
    private int m_Color;
    /**
     * Every corner is rounded until setCorners gives another mask.
     */
    private int m_Corners = Rounding.ALL;

    public RoundedCornerControl(Context context, int radius, int color) {
        super(context);
        m_Radius = radius;
        m_Color = color;
        update();
    }

    public static RoundedCornerControl create(ViewGroup parent, int radius, int color) {
        RoundedCornerControl control = new RoundedCornerControl(parent.getContext(), radius, color);
        parent.addView(control);
        return control;
    }

    public void setCorners(int corners) {
        m_Corners = corners;
        update();
    }

    public void setBackColor(int color) {
        m_Color = color;
        update();
    }

    private void update() {
        Drawables.setRounded(this, m_Color, m_Radius, m_Corners);
    }
}
