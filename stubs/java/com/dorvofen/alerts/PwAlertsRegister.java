// Stand-in for the vendor push-alerts SDK class com.dorvofen.alerts.PwAlertsRegister (binary SDK, not
// served): reports a notification click to the alerts service at the app's string resource alerts_api_url
// (res/values/settings.xml), in the background; a failed report is only logged.
package com.dorvofen.alerts;

import android.content.Context;
import android.util.Log;

import com.dorvofen.core.PwCoreSession;
import com.dorvofen.core.exceptions.PwException;
import com.dorvofen.core.internal.ServerUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class PwAlertsRegister {

    public static void sendPositiveClick(final Context context, final String uniqueId) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call(app, "POST", "clicks", new JSONObject().put("uniqueId", uniqueId));
                } catch (PwException | JSONException e) {
                    Log.w("PwAlertsRegister", "click not reported: " + e.getMessage());
                }
            }
        }).start();
    }

    static String call(Context context, String method, String path, JSONObject body) throws PwException {
        PwCoreSession.getInstance().setUp(context);
        String base = context.getString(context.getResources().getIdentifier("alerts_api_url", "string", context.getPackageName()));
        return ServerUtilities.request(method, base + path, body != null ? body.toString() : null);
    }
}
