/*
 * Turns the installed app's version code from the package manager into decimal text, for example
 * 42 becomes "42".
 */
package com.dorvofen.appkit.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

	/**
	 * The installed version code as decimal text.
	 */
	public static String getAppVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be looked up, the error goes up unchecked.
			throw new IllegalStateException(e);
		}
	}
}
