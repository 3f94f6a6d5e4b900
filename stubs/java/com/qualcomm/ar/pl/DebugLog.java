// Stand-in for the Vuforia AR engine's DebugLog (not served by any registry): logs through android.util.Log.
package com.qualcomm.ar.pl;

import android.util.Log;

public final class DebugLog {

    private DebugLog() {
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }
}
