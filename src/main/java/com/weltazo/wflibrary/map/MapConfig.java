/*
 * Derives the map's scale limits and zoom-level thresholds from the default display. initialize
 * sets SCALE_FACTOR from the screen diagonal and multiplies each default limit and level by a
 * scale of (widthPixels / 480) * density. The package-visible statics keep their defaults until
 * initialize runs and are overwritten on each call.
 */
package com.weltazo.wflibrary.map;

import android.content.Context;
import android.util.DisplayMetrics;

import com.weltazo.wflibrary.utilities.DisplayUtils;

/**
 * Configuration class that holds information about the map such as scale<br/>
 * This class must be called <b>before</b> any object regarding the map has been
 * loaded!<br/>
 * TODO rework this class
 */
public class MapConfig {

	/* =============================- DEFAULTS -============================== */
	// TODO add different values for different acquisitionPrecision -> maybe a skip list?
	private static final float DEFAULT_SCALE_FACTOR = 1.0f;
	/**
	 * Base values that initialize multiplies by the width-based scale.
	 */
	private static final float DEFAULT_MIN_SCALE = 0.15f;
	private static final float DEFAULT_MAX_SCALE = 1.75f;
	private static final float DEFAULT_LEVEL_0 = 0.25f;
	private static final float DEFAULT_LEVEL_1 = 0.5f;
	private static final float DEFAULT_LEVEL_2 = 1.0f;

	/**
	 * Reference width in pixels for that scale.
	 */
	private static final float DEFAULT_WIDTH = 480;
	private static final float DEFAULT_DIAGONAL = 3.0F;

	/**
	 * Compared with DisplayUtils.getScreenDiagonal; the larger threshold is tested first.
	 */
	private static final float DIAGONAL_TABLET_7_INCH = 6.9F;
	private static final float DIAGONAL_TABLET_10_INCH = 9.9F;

	private static final String TAG = MapConfig.class.getSimpleName();

	/* =============================- DEFINITIONS -============================== */

	static float LEVEL_0 = DEFAULT_LEVEL_0, LEVEL_1 = DEFAULT_LEVEL_1,
			LEVEL_2 = DEFAULT_LEVEL_2;
	static float SCALE_FACTOR = DEFAULT_SCALE_FACTOR;
	static float MIN_SCALE = DEFAULT_MIN_SCALE;
	static float MAX_SCALE = DEFAULT_MAX_SCALE;

	/* =============================- INITIALIZATION -============================== */
	public static void initialize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		DisplayUtils.getDefaultDisplay(context).getMetrics(metrics);

		float density = metrics.density;
		float widthPixel = metrics.widthPixels;
		float diagonal = DEFAULT_DIAGONAL;

		int densityDpi = metrics.densityDpi;
		diagonal = DisplayUtils.getScreenDiagonal(context);

		// A diagonal of at least 9.9 gives 3, at least 6.9 gives 2, and anything smaller gives the
		// display density.
		if (diagonal >= DIAGONAL_TABLET_10_INCH) {
			SCALE_FACTOR = 3;
		} else if (diagonal >= DIAGONAL_TABLET_7_INCH) {
			SCALE_FACTOR = 2;
		} else {
			SCALE_FACTOR = density * DEFAULT_SCALE_FACTOR;
		}

		float scale = (diagonal / DEFAULT_DIAGONAL) * density;
		// E.g. 1080 px wide at density 3 gives 2.25 * 3 = 6.75, so MIN_SCALE = 1.0125, MAX_SCALE =
		// 11.8125 and LEVEL_0 = 1.6875.
		scale = (widthPixel / DEFAULT_WIDTH) * density;

		MIN_SCALE = scale * DEFAULT_MIN_SCALE;
		MAX_SCALE = scale * DEFAULT_MAX_SCALE;

		LEVEL_0 = scale * DEFAULT_LEVEL_0;
		LEVEL_1 = scale * DEFAULT_LEVEL_1;
		LEVEL_2 = scale * DEFAULT_LEVEL_2;

	}

}
