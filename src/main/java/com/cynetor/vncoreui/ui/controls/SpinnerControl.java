package com.cynetor.vncoreui.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Drop-down choice of the forms; its choices open in a dialog.
 */
public class SpinnerControl extends Spinner {

    public SpinnerControl(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DIALOG);
    }
}
