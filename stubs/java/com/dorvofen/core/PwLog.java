// Stand-in for the vendor SDK class com.dorvofen.core.PwLog (binary SDK, not served by any registry):
// writes to the Android log.
package com.dorvofen.core;

import android.util.Log;

public class PwLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
