// Plain stand-in for the vendor push-alerts SDK class com.dorvofen.alerts.PwAlertsRegister (binary SDK,
// not served): a notification click is only logged.
package com.dorvofen.alerts;

import android.content.Context;
import android.util.Log;

public class PwAlertsRegister {

    public static void sendPositiveClick(Context context, String uniqueId) {
        Log.d("PwAlertsRegister", "positive click " + uniqueId);
    }
}
