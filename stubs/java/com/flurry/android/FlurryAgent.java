// Stand-in for the Flurry analytics SDK's com.flurry.android.FlurryAgent (not served by any
// registry). Plain: sessions are only written to the log, nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        android.util.Log.d("Flurry", "session start");
    }

    public static void onEndSession(Context context) {
        android.util.Log.d("Flurry", "session end");
    }
}
