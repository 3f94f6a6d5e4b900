package com.cyromex.attstadium.android.widget;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A RadioButton created in code for the quiz and poll answers.
 */
public class TypefaceRadioButton extends RadioButton {

	public TypefaceRadioButton(Context context) {
		super(context);
	}
}
