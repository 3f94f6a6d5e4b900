package com.weltazo.wflibrary.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils {

	private final static String TAG = DisplayUtils.class.getSimpleName();

	private static final Method getRealWidth;
	private static final Method getRealHeight;
	private static final Method getRealSize;

	static {
		Method realWidth = null, realHeight = null, realSize = null;
		// The reflective lookups run only on API 11 to 16. On other levels all three fields stay
		// null and both hacks report false.
		if (Build.VERSION.SDK_INT < 17 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				realWidth = Display.class.getMethod("getRawWidth");
				realHeight = Display.class.getMethod("getRawHeight");
			} catch (NoSuchMethodException e) {
				// ignore
			}
			try {
				realSize = Display.class.getMethod("getRawSize", Point.class);
			} catch (NoSuchMethodException e) {
				// ignore
			}
		}
		// Locals are used because a static final may be assigned only once, and it cannot be
		// assigned inside the catch blocks.
		getRealWidth = realWidth;
		getRealHeight = realHeight;
		getRealSize = realSize;
	}

	/**
	 * Returns {@code true} if raw width and height methods of {@link Display}
	 *  are available via reflection
	 * @return {@code true} if raw width and height methods are available
	 */
	public static boolean usesRawSizeHack() {

		return getRealHeight != null && getRealWidth != null;
	}

	/**
	 * Returns {@code true} if the device should use reflection hacks to calculate actual
	 *  screen size using APIs specific to the versions before API 17.
	 * @return {@code true} if the device should use reflection hacks to
	 *  calculate actual screen size
	 */
	public static boolean usesRealSizeHack() {

		return getRealSize != null;
	}

	/**
	 * Returns {@code true} if the status bar height should be added to the
	 *  screen height to correctly calculate screen size.
	 * @return {@code true} if the status bar height should be added
	 */
	public static boolean usesStatusBarHack() {

		// True for API 11 up to and including 15.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
			   Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
	}

	public static Display getDefaultDisplay(Context context) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay();
	}

	@SuppressLint("NewApi")
	public static Point getRealScreenSize(Context context) {

		Display display = getDefaultDisplay(context);
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		Point realScreenSize = new Point();

		// From API 17 the public getRealSize gives the full display size, so none of the fallbacks
		// are needed.
		if (Build.VERSION.SDK_INT >= 17) {
			display.getRealSize(realScreenSize);
		} else {
			if (Build.VERSION.SDK_INT >= 13) {
				display.getSize(realScreenSize);
			} else {
				realScreenSize.x = outMetrics.widthPixels;
				realScreenSize.y = outMetrics.heightPixels;
			}
			// The status bar height is added first. A successful reflective call below then
			// overwrites this estimate. A failed call leaves the estimate in place.
			if (usesStatusBarHack()) {
				realScreenSize.y += getStatusBarHeight(context);
			}

			// getRawSize takes precedence over the separate raw width and height methods.
			if (usesRealSizeHack()) {
				try {
					getRealSize.invoke(display, realScreenSize);
				} catch (IllegalArgumentException e) {
					// ignore
				} catch (IllegalAccessException e) {
					// ignore
				} catch (InvocationTargetException e) {
					// ignore
				}
			} else if (usesRawSizeHack()) {
				try {
					realScreenSize.x = (Integer) getRealWidth.invoke(display);
					realScreenSize.y = (Integer) getRealHeight.invoke(display);
				} catch (IllegalArgumentException e) {
					// ignore
				} catch (IllegalAccessException e) {
					// ignore
				} catch (InvocationTargetException e) {
					// ignore
				}
			}
		}
		return realScreenSize;
	}

	/**
	 * Returns screen diagonal in inches
	 */
	public static float getScreenDiagonal(Context context) {

		Display display = getDefaultDisplay(context);
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Point screenSize = getRealScreenSize(context);
		// Pixels divided by dpi gives inches. 1080/420 ≈ 2.57 and 1920/420 ≈ 4.57, so the diagonal
		// is about 5.24 before MathUtils.round.
		float 	dx = ((float) screenSize.x/metrics.xdpi),
				dy = ((float) screenSize.y/metrics.ydpi);
		float diagonal = (float) MathUtils.round(Math.sqrt(dx * dx + dy * dy), 1);
		return diagonal;
	}

	/**
	 * Returns the screen layout size bits of the current configuration.
	 */
	public static int getScreenLayoutSize(Context context) {

		Configuration configuration = context.getResources().getConfiguration();
		// Keeps only the size bits, which can be compared with constants such as
		// SCREENLAYOUT_SIZE_LARGE.
		return configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static int getStatusBarHeight(Context context) {

		int result = 0;
		// Looks up the platform dimension by name. When no identifier is found, the result stays
		// 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
}
