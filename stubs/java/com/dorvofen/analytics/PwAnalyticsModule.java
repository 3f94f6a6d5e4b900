// Plain stand-in for the vendor analytics SDK class com.dorvofen.analytics.PwAnalyticsModule (binary SDK,
// not served): logs the events and keeps them in memory; nothing is sent anywhere.
package com.dorvofen.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PwAnalyticsModule {

    private static final List<String> sEvents = new ArrayList<String>();

    public static void addEvent(Context context, String name) {
        keep("event", name, null);
    }

    public static void addEventWithParameters(Context context, String name, Map<String, String> parameters) {
        keep("event", name, parameters);
    }

    public static void startTimedEvent(Context context, String name) {
        keep("start", name, null);
    }

    public static void endTimedEvent(Context context, String name) {
        keep("end", name, null);
    }

    public static void startTimedEventWithParameters(Context context, String name, Map<String, String> parameters) {
        keep("start", name, parameters);
    }

    public static void endTimedEventWithParameters(Context context, String name, Map<String, String> parameters) {
        keep("end", name, parameters);
    }

    private static synchronized void keep(String kind, String name, Map<String, String> parameters) {
        String event = kind + " " + name + (parameters != null ? " " + parameters : "");
        sEvents.add(event);
        Log.d("PwAnalyticsModule", event);
    }
}
