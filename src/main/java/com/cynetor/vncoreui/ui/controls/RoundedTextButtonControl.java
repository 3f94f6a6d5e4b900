/*
 * TextView set up as a button with a single-line, centred title. Its text size and font weight
 * come from Utils.Label, its padding is scaled by Screen, and its background comes from
 * Drawables.setRounded with backColor and 5. The listener receives taps, and setTitle replaces the
 * text.
 */
package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.utils.Drawables;
import com.cynetor.vncoreui.utils.Utils;

/**
 * Centred title on a rounded background; a tap goes to the listener.
 */
public class RoundedTextButtonControl extends TextView {

    public RoundedTextButtonControl(Context context, String title, int textSize, int textColor, int backColor, OnClickListener listener) {
        super(context);
        setTitle(title);
        Utils.Label.setTextSize(this, textSize);
        setTextColor(textColor);
        Utils.Label.setFontWeight(this, 6);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        // Horizontal padding is scaled with ddpX and vertical padding with ddpY, so a button is 20
        // units wider and 24 units taller than its text.
        setPadding(Screen.ddpX(10), Screen.ddpY(12), Screen.ddpX(10), Screen.ddpY(12));
        Drawables.setRounded(this, backColor, 5);
        setOnClickListener(listener);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
