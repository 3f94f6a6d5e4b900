/*
 * Loads the regular and bold typefaces from the app's assets the first time each is requested and
 * keeps them in static fields for reuse. The apply methods pass the view's own context to the
 * getters, so whichever context reaches a getter first decides whose assets are read.
 */
package com.weltazo.dallas.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class FontsUtil {

	private static final String REGULAR_FONT = "fonts/Titillium Text 25L 400.otf";
	private static final String BOLD_FONT = "fonts/Titillium Text 25L 999.otf";

	private static Typeface typefaceRegular;
	private static Typeface typefaceBold;

	public static void applyTypeface(final TextView view) {
		view.setTypeface(getTypeface(view.getContext()));
	}

	public static void applyTypefaceBold(final TextView view) {
		view.setTypeface(getTypefaceBold(view.getContext()));
	}

	/**
	 * The context is only used on the first call, while the cache is empty; later calls return the
	 * stored typeface without touching it.
	 */
	public static Typeface getTypeface(final Context context) {
		// Load the font (as necessary)
		if (typefaceRegular == null) {
			typefaceRegular = Typeface.createFromAsset(context.getAssets(), REGULAR_FONT);
		}
		return typefaceRegular;
	}

	public static Typeface getTypefaceBold(final Context context) {
		// Load the font (as necessary)
		if (typefaceBold == null) {
			typefaceBold = Typeface.createFromAsset(context.getAssets(), BOLD_FONT);
		}
		return typefaceBold;
	}
}
