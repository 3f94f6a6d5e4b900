/*
 * Starts an activity, with or without a request code, then sets the slide-in-left and
 * slide-out-left animations for that transition.
 */
package com.cyromex.attstadium.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities with the app's slide transition.
 */
public class ActivityAnimationHelper {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // Called right after the start, since overridePendingTransition applies to the transition
        // just requested.
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
