// Plain stand-in for the vendor push-alerts SDK class com.dorvofen.alerts.PwAlertsSubscriptions (binary
// SDK, not served): the subscription groups live on the device (preferences "PwAlertsSubscriptions",
// group name -> subscribed); no alert service is contacted.
package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.exceptions.PwException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PwAlertsSubscriptions {

    public static List<PwSubscription> getSubscriptionGroups(Context context) throws PwException {
        List<PwSubscription> groups = new ArrayList<PwSubscription>();
        for (Map.Entry<String, ?> group : prefs(context).getAll().entrySet()) {
            PwSubscription subscription = new PwSubscription(group.getKey());
            subscription.setIsSubscribed(Boolean.TRUE.equals(group.getValue()));
            groups.add(subscription);
        }
        return groups;
    }

    public static void saveSubscriptions(Context context, List<PwSubscription> subscriptions) throws PwException {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (PwSubscription subscription : subscriptions) {
            editor.putBoolean(subscription.getName(), subscription.isSubscribed());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PwAlertsSubscriptions", Context.MODE_PRIVATE);
    }
}
