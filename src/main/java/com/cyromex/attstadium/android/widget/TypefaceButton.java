/*
 * Button whose font comes from the typeface attribute of the TypefaceTextView styleable, resolved
 * by name through TypefaceManager.
 */
package com.cyromex.attstadium.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.TypefaceManager;

/**
 * A Button that uses a Typeface for it's font.
 */
public class TypefaceButton extends Button {

	public TypefaceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Skipped in the layout editor's preview, which then shows the default font.
		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
			try {
				// index 0: typeface
				String typefaceName = a.getString(R.styleable.TypefaceTextView_typeface);
				// Without the attribute, the button keeps its default font.
				if (typefaceName != null) {
					setTypeface(TypefaceManager.getTypeface(context, typefaceName));
				}
			} finally {
				a.recycle();
			}
		}
	}
}
