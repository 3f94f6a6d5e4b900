// Stand-in for the vendor push-alerts SDK class com.dorvofen.alerts.PwAlertsSubscriptions (binary SDK, not
// served): the subscription groups are kept by the alerts service at the app's string resource
// alerts_api_url (res/values/settings.xml): GET groups, PUT subscriptions.
package com.dorvofen.alerts;

import android.content.Context;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.exceptions.PwException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PwAlertsSubscriptions {

    public static List<PwSubscription> getSubscriptionGroups(Context context) throws PwException {
        try {
            JSONArray groups = new JSONObject(PwAlertsRegister.call(context, "GET", "groups", null)).getJSONArray("groups");
            List<PwSubscription> subscriptions = new ArrayList<PwSubscription>();
            for (int i = 0; i < groups.length(); i++) {
                PwSubscription subscription = new PwSubscription(groups.getJSONObject(i).getString("name"));
                subscription.setIsSubscribed(groups.getJSONObject(i).getBoolean("subscribed"));
                subscriptions.add(subscription);
            }
            return subscriptions;
        } catch (JSONException e) {
            throw new PwException("Unreadable alerts response", e);
        }
    }

    public static void saveSubscriptions(Context context, List<PwSubscription> subscriptions) throws PwException {
        JSONArray items = new JSONArray();
        try {
            for (PwSubscription subscription : subscriptions) {
                items.put(new JSONObject().put("name", subscription.getName()).put("subscribed", subscription.isSubscribed()));
            }
            PwAlertsRegister.call(context, "PUT", "subscriptions", new JSONObject().put("subscriptions", items));
        } catch (JSONException e) {
            throw new PwException(e.getMessage(), e);
        }
    }
}
