// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.EasyTracker (SDK not
// served by any registry). Plain: hits are only written to the log, nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        android.util.Log.d("GAv3", "screen start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        android.util.Log.d("GAv3", "screen stop " + activity.getClass().getSimpleName());
    }

    public void send(Map<String, String> hit) {
        android.util.Log.d("GAv3", "hit " + hit);
    }
}
