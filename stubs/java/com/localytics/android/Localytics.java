// Stand-in for the Localytics analytics SDK (vendor repository only, not served by Maven Central). Plain
// analytics stand-in: events and profile data are written to the log and sent nowhere.
package com.localytics.android;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class Localytics {
    private static final String TAG = "Localytics";

    public enum ProfileScope { APPLICATION, ORGANIZATION }

    private Localytics() {
    }

    public static void autoIntegrate(Application application, String appKey) {
        Log.d(TAG, "integrated");
    }

    public static void setLocationMonitoringEnabled(boolean enabled) {
    }

    /**
     * The listener is dropped here, so none of its callbacks ever run. The Localytics SDK keeps
     * the listener and calls it around in-app and push messages.
     */
    public static void setMessagingListener(MessagingListenerV2 listener) {
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventName + " " + attributes);
    }

    public static void tagPushReceivedEvent(Bundle extras) {
        Log.d(TAG, "push received");
    }

    public static void setProfileAttribute(String name, String value) {
        setProfileAttribute(name, value, ProfileScope.APPLICATION);
    }

    public static void setProfileAttribute(String name, String value, ProfileScope scope) {
        Log.d(TAG, "profile " + scope + " " + name + "=" + value);
    }

    public static void setCustomerId(String id) {
        Log.d(TAG, "customer id " + id);
    }

    public static void setCustomerEmail(String email) {
        setProfileAttribute("$email", email, ProfileScope.ORGANIZATION);
    }

    public static void setCustomerFirstName(String firstName) {
        setProfileAttribute("$first_name", firstName, ProfileScope.ORGANIZATION);
    }

    public static void setCustomerLastName(String lastName) {
        setProfileAttribute("$last_name", lastName, ProfileScope.ORGANIZATION);
    }
}
