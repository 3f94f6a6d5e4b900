// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Log (SDK not served by
// any registry): writes to the Android log.
package com.google.analytics.tracking.android;

public class Log {
    public static void e(String message) {
        android.util.Log.e("GAv3", message);
    }
}
