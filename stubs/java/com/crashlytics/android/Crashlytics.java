// Stand-in for the Crashlytics SDK (Fabric repository only, not served by Maven Central). Plain stand-in:
// crashes are reported nowhere.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
