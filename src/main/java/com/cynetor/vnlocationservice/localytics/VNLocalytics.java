/*
 * Wraps the Localytics SDK for the app: setup from environment configuration, event tagging from
 * text packets, profile attributes, per-category notification preferences, and push display.
 * initInstance requires a Localytics config with an app key and creates the shared instance, whose
 * constructor registers the messaging listener and seeds default preferences once. tagPacket
 * either sends an externally mapped event or, for profile-update packets, copies user profile
 * fields into Localytics. The listener suppresses push and places notifications and shows in-app
 * messages after reporting them to Analytics.
 */
package com.cynetor.vnlocationservice.localytics;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.localytics.android.InAppCampaign;
import com.localytics.android.InAppConfiguration;
import com.localytics.android.Localytics;
import com.localytics.android.MessagingListenerV2;
import com.localytics.android.PlacesCampaign;
import com.localytics.android.PushCampaign;
import com.localytics.android.PushTrackingActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Organization;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vnlocationservice.Analytics;
import com.cynetor.vnlocationservice.R;
import com.cynetor.vnlocationservice.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VNLocalytics {

    /**
     * Notification categories; each becomes a "<name> Notifications" profile attribute and a
     * locally stored setting.
     */
    public static String[] sLocalitictSettingsList = {"Breaking News", "Live Programing", "Live Press Conferences", "General Content", "Game Update", "Promotions"};

    /**
     * Gates tagPacket and onHandleIntent; it is set only after Localytics has been integrated in
     * initInstance.
     */
    private boolean initialized;

    /**
     * Stays null when the environment has no Localytics config or app key.
     */
    protected static VNLocalytics instance = null;
    private Context context;

    private VNLocalytics(Application context) {
        initialized = false;

        this.context = context;
        Localytics.setMessagingListener(messagingListener);
        fillDefaultProfileSettings();
    }

    /**
     * Returns null if the environment or its config is missing; with a null app key it returns
     * whatever instance already exists. Each successful call builds a new instance and registers a
     * new messaging listener.
     */
    public static VNLocalytics initInstance(Application context) {
        if (Environments.getInstance().getEnvironment() == null
                || Environments.getInstance().getEnvironment().getLocalyticsConfig() == null) {
            return null;
        }
        Environments.Environment.LocalyticsConfig config =  Environments.getInstance().getEnvironment().getLocalyticsConfig();
        if (config.getAppKey() != null) {
            Localytics.autoIntegrate(context, config.getAppKey());
            Localytics.setLocationMonitoringEnabled(true);
            instance = new VNLocalytics(context);
            instance.initialized = true;
        }
        return instance;
    }

    /**
     * Synchronized so that concurrent callers create at most one instance through this path.
     */
    public synchronized static VNLocalytics getInstance(Application context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }
    /**
     * Does not create the instance and may return null.
     */
    public static VNLocalytics getInstance() {
        return instance;
    }

    public void tagPacket(String packet) {
        if (!initialized) {
            return;
        }

        Map<String, String> eventAttributes = new HashMap<>();
        // The attribute map is passed along and then sent with the mapped event name.
        String eventName = Utils.getExternalEventNameFor(packet, eventAttributes);

        if (com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty(eventName)) {
            Localytics.tagEvent(eventName, eventAttributes);
        } else {
            // Packets without a mapped event are parsed as key=value lines; only Category
            // "Profile" with Action_Name "Profile_Updated" has an effect, and other packets are
            // dropped.
            String category = valueAtKey("Category", packet);
            String actionName = valueAtKey("Action_Name", packet);
            if ("Profile".equals(category)) {
                if ("Profile_Updated".equals(actionName)) {
                    // Each profile field is sent only when present, so values already in
                    // Localytics are not overwritten with nulls.
                    if (Settings.getInstance().getApplicationName() != null) {
                        Localytics.setProfileAttribute("App Name", Settings.getInstance().getApplicationName(), Localytics.ProfileScope.APPLICATION);
                    }

                    if (User.getInstance().getExternalSecretId() != null) {
                        Localytics.setCustomerId(User.getInstance().getExternalSecretId());
                    }

                    if (User.getInstance().getProfileInfo() != null) {
                        if (User.getInstance().getProfileInfo().getEmail() != null) {
                            Localytics.setCustomerEmail(User.getInstance().getProfileInfo().getEmail());
                        }
                        if (User.getInstance().getProfileInfo().getFirst() != null) {
                            Localytics.setCustomerFirstName(User.getInstance().getProfileInfo().getFirst());
                        }
                        if (User.getInstance().getProfileInfo().getLast() != null) {
                            Localytics.setCustomerLastName(User.getInstance().getProfileInfo().getLast());
                        }
                        if (User.getInstance().getProfileInfo().getZip() != null) {
                            Localytics.setProfileAttribute("Zip Code", User.getInstance().getProfileInfo().getZip(), Localytics.ProfileScope.APPLICATION);
                        }
                        if (User.getInstance().getProfileInfo().getPhone() != null) {
                            Localytics.setProfileAttribute("Phone", User.getInstance().getProfileInfo().getPhone(), Localytics.ProfileScope.APPLICATION);
                        }
                        if (User.getInstance().getProfileInfo().getGender() != null) {
                            Localytics.setProfileAttribute("Gender", User.getInstance().getProfileInfo().getGender(), Localytics.ProfileScope.APPLICATION);
                        }

                        // Sent whenever profile info exists, as "yes" or "no".
                        Localytics.setProfileAttribute("Preferred Card Holder",
                                User.getInstance().getProfileInfo().getHasPreferredCC() ? "yes" : "no",
                                Localytics.ProfileScope.APPLICATION);
                    }

                    // The organization name uses organization scope; every other attribute here
                    // uses application scope.
                    if (Organization.Organizations.getInstance().getOrganization() != null
                            && Organization.Organizations.getInstance().getOrganization().getName() != null) {
                        Localytics.setProfileAttribute("Organization Name",
                                Organization.Organizations.getInstance().getOrganization().getName(),
                                Localytics.ProfileScope.ORGANIZATION);
                    }
                }
            }
        }
    }
    /**
     * A null event is ignored; the event's attributes may be null.
     */
    public void sendEvent(LocalyticsEvent event) {
        if (event != null) {
            Localytics.tagEvent(event.getName(), event.getAttributes());
        }
    }
    /**
     * Attributes are set without an explicit scope, unlike the profile fields in tagPacket.
     */
    public void applyProfileAttributes(Map<String, String> attributes) {
        if (attributes != null && !attributes.isEmpty()) {
            for (String key : attributes.keySet()) {
                Localytics.setProfileAttribute(key, attributes.get(key));
            }
        }
    }

    // Finds the line "key=value" in the packet and returns the value without quotes.
    private String valueAtKey(String key, String packet) {
        // For the packet Category="Profile" on one line and Action_Name=Profile_Updated on the
        // next, looking up "Category" yields Profile with the quotes removed. A line "Category="
        // yields an empty string, "a=b=c" yields the last segment "c", and an absent key yields
        // null.
        List<String> packetsArray = Arrays.asList(packet.split("\n"));
        String value = null;
        for (String s : packetsArray) {
            List<String> keyValueArray = Arrays.asList(s.split("="));
            if (keyValueArray == null || keyValueArray.isEmpty()) {
                continue;
            }
            if (key.equals(keyValueArray.get(0))) {
                value = (keyValueArray.size() > 1) ? keyValueArray.get(keyValueArray.size() - 1).replaceAll("\"", "") : "";
                break;
            }
        }
        return value;
    }

    /**
     * Instance field initializers run before the constructor body, so this listener is already set
     * when the constructor registers it.
     */
    MessagingListenerV2 messagingListener = new MessagingListenerV2() {
        @Override
        public boolean localyticsShouldDelaySessionStartInAppMessages() {
            return false;
        }

        @Override
        public void localyticsWillDisplayInAppMessage() {
        }


        @Override
        public void localyticsDidDisplayInAppMessage() {
        }


        @Override
        public void localyticsWillDismissInAppMessage() {
        }


        @Override
        public void localyticsDidDismissInAppMessage() {
        }


        // Standard push notifications are never shown by the SDK.
        @Override
        public boolean localyticsShouldShowPushNotification(@NonNull PushCampaign campaign) {
            return false;
        }

        @Override
        public boolean localyticsShouldShowInAppMessage(@NonNull InAppCampaign notification) {
            // In-app messages are decided by localiticsShouldShowInAppMessage.
            return localiticsShouldShowInAppMessage(notification);
        }


        @Override
        public InAppConfiguration localyticsWillDisplayInAppMessage(@NonNull InAppCampaign notification, @NonNull InAppConfiguration configuration) {
            return null;
        }


        @Override
        public boolean localyticsShouldShowPlacesPushNotification(@NonNull PlacesCampaign notification) {
            // Places push notifications are never shown.
            return false;
        }

        @Override
        public NotificationCompat.Builder localyticsWillShowPlacesPushNotification(@NonNull NotificationCompat.Builder builder, @NonNull PlacesCampaign campaign) {
            return null;
        }

        @Override
        public NotificationCompat.Builder localyticsWillShowPushNotification(@NonNull NotificationCompat.Builder builder, @NonNull PushCampaign notification) {
            return null;
        }

    };

    /**
     * Reports the in-app campaign id and name to Analytics and always returns true, so every
     * in-app message is shown; properties with no source in the campaign are sent as null.
     */
    public boolean localiticsShouldShowInAppMessage(InAppCampaign inAppCampaignNotificationTO) {
        Analytics.getInstance().send(Analytics.Categories.NOTIFICATIONS,
                Analytics.Actions.INTERNAL_NOTIFICATION,
                new Analytics.Property[]{
                        new Analytics.Property(Analytics.Properties.VENDOR, "Localitics"),
                        new Analytics.Property(Analytics.Properties.CAMPAGN_ID, inAppCampaignNotificationTO.getCampaignId()),
                        new Analytics.Property(Analytics.Properties.CAMPAGN_NAME, inAppCampaignNotificationTO.getName()),
                        new Analytics.Property(Analytics.Properties.SEGMENT_ID, null),
                        new Analytics.Property(Analytics.Properties.SEGMENT_NAME, null),
                        new Analytics.Property(Analytics.Properties.CREATIVE_ID, null),
                        new Analytics.Property(Analytics.Properties.SPOT_ID, null),
                        new Analytics.Property(Analytics.Properties.NOTIFICATION_TYPE, null),
                        new Analytics.Property(Analytics.Properties.NOTIFICATION_URL, null),
                        new Analytics.Property(Analytics.Properties.IMAGE_URL, null),
                        new Analytics.Property(Analytics.Properties.MESSAGE, null)
                }
        );
        return true;
    }

    /**
     * Runs once per installation: the first construction enables all six categories, both locally
     * and in Localytics, then records the flag so later constructions skip it.
     */
    private void fillDefaultProfileSettings() {
        boolean flowFilled = Settings.getInstance().getBoolean("LocalyticsDefaultSettingsPopulated");
        if(!flowFilled) {
            for (String setting : sLocalitictSettingsList) {
                applyProfileSettingAttribute(setting, true);
            }
            Settings.getInstance().putBoolean("LocalyticsDefaultSettingsPopulated", true);
        }
    }

    /**
     * Stores the choice locally and mirrors it to Localytics; for "Game Update" set to true, the
     * profile attribute "Game Update Notifications" becomes "Enabled" and the local key ends in
     * "Game-Update-Notifications".
     */
    public void applyProfileSettingAttribute(String setting, boolean enabled) {
        String localyticKey = setting  + " Notifications";
        Settings.getInstance().putBoolean(constructSettingKey(setting), enabled);
        Localytics.setProfileAttribute(localyticKey, enabled ? "Enabled" : "Disabled");
    }

    /**
     * Reads only the locally stored value, not the value held by Localytics.
     */
    public boolean getProfileSettingAttribute(String setting) {
        return Settings.getInstance().getBoolean(constructSettingKey(setting));
    }

    /**
     * A null setting maps to an empty key; otherwise spaces become hyphens after a fixed tag
     * prefix.
     */
    private String constructSettingKey(String setting) {
        String key = null;
        if (setting == null) {
            key = "";
        } else {
            String localyticKey = setting  + " Notifications";
            key =  "com.adeptmobi.adept-sports.tags." + localyticKey.replace(" ", "-");
        }
        return key;
    }

    /**
     * Handles only intents carrying the "ll" extra, and only when the shared instance, which need
     * not be this object, is initialized. It records the push receipt, builds a notification that
     * opens PushTrackingActivity with the same extras, and returns false when it does not handle
     * the intent.
     */
    public boolean onHandleIntent(Context context, Intent intent, int smallIconId) {
        boolean handled = true;
        if (intent.hasExtra("ll")) {
            if (instance != null && instance.initialized) {
                Bundle extras = intent.getExtras();
                Localytics.tagPushReceivedEvent(extras);

                Intent i = new Intent(context, PushTrackingActivity.class);
                i.putExtras(extras);

                // The same code serves as the pending intent request code and the notification id,
                // so a later push with the same code replaces the earlier notification, and
                // FLAG_UPDATE_CURRENT updates its extras.
                int requestCode = getRequestCode(extras);
                PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

                String message = extras.getString("message");

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(smallIconId)
                        .setContentTitle(context.getString(R.string.app_name)).setContentText(message).setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(requestCode, builder.build());
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }
    /**
     * Parses the "ll" extra as JSON and reads "ca"; {"ca":42} gives 42, while an unparsable
     * payload or a missing "ca" leaves the default 1.
     */
    private static int getRequestCode(Bundle extras) {
        int requestCode = 1;
        if (extras != null && extras.containsKey("ll")) {
            try {
                JSONObject json = new JSONObject(extras.getString("ll"));
                requestCode = json.getInt("ca");
            } catch (JSONException e) {
            }
        }
        return requestCode;
    }

}
