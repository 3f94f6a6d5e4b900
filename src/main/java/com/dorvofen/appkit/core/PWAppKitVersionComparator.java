package com.dorvofen.appkit.core;

import android.content.Context;

/**
 * Decides whether the configuration's minimum version is above the installed one.
 */
public interface PWAppKitVersionComparator {

	boolean isVersionHigherThanCurrentVersion(Context context, String minimumVersionCode);
}
