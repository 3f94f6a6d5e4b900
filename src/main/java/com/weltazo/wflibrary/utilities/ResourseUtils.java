/*
 * Looks up app resources by their string name rather than by a generated id. Each public method
 * passes the name and a fixed type to getIdintifier, which searches the calling context's own
 * package. The method then returns that id or loads the resource it points to.
 */
package com.weltazo.wflibrary.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.weltazo.wflibrary.api.Api;

@Api
public class ResourseUtils {

	private static final String TYPE_COLOR = "color";
	private static final String TYPE_DRAWABLE = "drawable";
	private static final String TYPE_DIMENTION = "dimen";

	/**
	 * The class is never instantiated, since only its static methods are used.
	 */
	private ResourseUtils() {
	}

	@Api
	public static Drawable getDrawable(Context context, String resName) {
		return context.getResources().getDrawable(getIdintifier(context, TYPE_DRAWABLE, resName));
	}

	@Api
	public static int getDrawableId(Context context, String resName) {
		return getIdintifier(context, TYPE_DRAWABLE, resName);
	}

	@Api
	public static ColorStateList getColor(Context context, String resName) {
		return context.getResources().getColorStateList(getIdintifier(context, TYPE_COLOR, resName));
	}

	@Api
	public static int getColorId(Context context, String resName) {
		return getIdintifier(context, TYPE_COLOR, resName);
	}

	@Api
	public static float getDimention(Context context, String resName) {
		return context.getResources().getDimension(getIdintifier(context, TYPE_DIMENTION, resName));
	}

	private static int getIdintifier(Context context, String type, String resName) {
		// getIdentifier returns 0 when no resource has that name and type. The id methods return
		// that 0 as it is, and the loading methods then fail on the lookup.
		return context.getResources().getIdentifier(resName, type, context.getPackageName());
	}
}
