/*
 * Loads a native library, choosing a variant with an "_armv7" suffix when the device's primary ABI
 * is armeabi-v7a.
 */
package com.weltazo.wflibrary.utilities;

import android.os.Build;

public class NativeUtil {

	private static final String ARM7a_SUFFIX = "_armv7";

	public static final String ARM7a	= "armeabi-v7a";
	public static final String ARM		= "armeabi";
	public static final String X86		= "x86";

	public static void loadLibrary(String libName) {
		if (Build.CPU_ABI.equals(ARM7a)) {
			// For libName "foo" this loads "foo_armv7".
			System.loadLibrary(libName + ARM7a_SUFFIX);
		} else {
			System.loadLibrary(libName);
		}
	}
}
