package com.cyromex.attstadium.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.TypefaceManager;
import com.squareup.timessquare.CalendarCellView;

public class TypefaceCalendarCellView extends CalendarCellView{


	public TypefaceCalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// This is skipped in the layout editor and when there are no XML attributes, so the
		// default typeface stays.
		if(!isInEditMode() && attrs != null){
			// This reads the TypefaceTextView styleable, so the cell takes the same typeface
			// attribute as the text views.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.TypefaceTextView, defStyle, 0);
			try {
				// index 0: typeface attribute
				String typefaceName = a.getString(R.styleable.TypefaceTextView_typeface);
				setTypeface(typefaceName);
			} finally {
				// Recycled even if the typeface lookup throws.
				a.recycle();
			}
		}
	}
	
	/**
	 * Update the typeface of this view.
	 * @param typefaceName The asset name of the typeface
	 */
	public void setTypeface(String typefaceName){
		// A null name leaves the current typeface unchanged.
		if (typefaceName != null){
			Typeface typeface = TypefaceManager.getTypeface(getContext(), typefaceName);
			// The cell of times-square 1.6 is a FrameLayout around its day-of-month text.
			getDayOfMonthTextView().setTypeface(typeface);
		}
	}
}
