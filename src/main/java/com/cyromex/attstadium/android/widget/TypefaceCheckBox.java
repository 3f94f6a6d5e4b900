/*
 * CheckBox whose font comes from typeface names declared in XML: one for the normal state and an
 * optional one for the activated state. init reads both names, updateTypeface picks one of them,
 * and setActivated reapplies that choice whenever activation changes. Names are resolved to
 * Typeface objects through TypefaceManager.
 */
package com.cyromex.attstadium.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.TypefaceManager;

/**
 * A CheckBox that uses a Typeface for it's font.
 */
public class TypefaceCheckBox extends CheckBox {
	
	private String mTypeface;
	private String mSelectedTypeface;

	public TypefaceCheckBox(Context context) {
		super(context);
		init(context, null, 0);
	}

	public TypefaceCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public TypefaceCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// In the layout editor, or without attributes, both names stay null and the default font
		// is kept.
		if (!isInEditMode() && attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TypefaceTextView, defStyle, 0);
			try {
				// index 0: typeface, index 1: typeface when activated
				mTypeface = a
						.getString(R.styleable.TypefaceTextView_typeface);
				mSelectedTypeface = a
						.getString(R.styleable.TypefaceTextView_selectedTypeface);
				updateTypeface();
			} finally {
				// Recycling in finally releases the TypedArray even if applying a typeface throws.
				a.recycle();
			}
		}
	}
	
	public void updateTypeface(){
		// When the view is activated but has no selected typeface, it falls back to the normal
		// one.
		if(isActivated() && mSelectedTypeface != null){
			setTypeface(mSelectedTypeface);
		} else {
			setTypeface(mTypeface);
		}
	}

	/**
	 * Update the typeface of this view.
	 * 
	 * @param typefaceName
	 *            The asset name of the typeface
	 */
	public void setTypeface(String typefaceName) {
		// A null name leaves the current font unchanged.
		if (typefaceName != null) {
			Typeface typeface = TypefaceManager.getTypeface(getContext(),
					typefaceName);
			// Calls the inherited Typeface overload, not this String method.
			setTypeface(typeface);
		}
	}
	
	@Override
	public void setActivated(boolean activated) {
		super.setActivated(activated);
		updateTypeface();
	}
}
