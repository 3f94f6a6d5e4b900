/*
 * Background view that uses a StateListDrawable of two GradientDrawables. Both share the radius
 * and border, but one is filled with pressedColor while pressed and the other with color
 * otherwise. Each create overload builds the control, adds it to the parent through add and
 * returns it. The overload without a border passes 0 as the width, and the border overload uses
 * the same fill for both states.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.cynetor.vncoredata.utils.Screen;

/**
 * Rounded rectangle, used as a card or button background: an optional pressed color and border.
 */
public class RoundedRectControl extends View {

    public RoundedRectControl(Context context, int radius, int color, int pressedColor, int borderWidth, int borderColor) {
        super(context);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(radius, pressedColor, borderWidth, borderColor));
        // An empty state set matches any state, so this entry must come after the pressed one; a
        // StateListDrawable uses the first entry that matches.
        states.addState(new int[]{}, shape(radius, color, borderWidth, borderColor));
        setBackground(states);
    }

    private static GradientDrawable shape(int radius, int color, int borderWidth, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The corner radius is scaled with Screen.ddpX, while the border width goes to setStroke
        // as given.
        drawable.setCornerRadius(Screen.ddpX(radius));
        // A border width of 0 draws no stroke at all.
        if (borderWidth != 0)
            drawable.setStroke(borderWidth, borderColor);
        return drawable;
    }

    public static RoundedRectControl create(ViewGroup parent, int radius, int color) {
        // Passing the same colour as pressedColor makes a press look no different.
        return create(parent, radius, color, color);
    }

    public static RoundedRectControl create(ViewGroup parent, int radius, int color, int pressedColor) {
        return add(parent, new RoundedRectControl(parent.getContext(), radius, color, pressedColor, 0, 0));
    }

    public static RoundedRectControl create(ViewGroup parent, int radius, int color, int borderWidth, int borderColor) {
        return add(parent, new RoundedRectControl(parent.getContext(), radius, color, color, borderWidth, borderColor));
    }

    private static RoundedRectControl add(ViewGroup parent, RoundedRectControl control) {
        parent.addView(control);
        return control;
    }
}
