/*
 * Forwards app events and push messaging to the SAS mobile collector as a DataActivity singleton.
 * Events arrive as a raw event string, which Utils maps to an external name and attributes, or as
 * a LocalyticsEvent. Registration for mobile messages uses the GCM registration id from Settings
 * and is repeated on activate and whenever the token changes.
 */
package com.cynetor.vnlocationservice.sas;

import android.app.Application;
import android.os.Bundle;

import com.sas.mkt.mobile.sdk.SASCollector;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vnlocationservice.localytics.LocalyticsEvent;
import com.cynetor.vnlocationservice.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class VNSAS extends DataActivity {
    public static VNSAS sInstance = null;

    /**
     * Replaces any earlier instance without deactivating it.
     */
    public static void initInstance(Application application) {
        sInstance = new VNSAS(application);
    }

    public static VNSAS getInstance() {
        return sInstance;
    }

    public VNSAS(Application application) {
        super(application);

    }

    @Override
    public void activate() {
        super.activate();
        registerForRemoteNotifications();
    }

    public void sendEvent(String eventInfo) {
        Map<String, String> attributes = new HashMap<>();
        // attributes is passed in empty and sent as whatever this call leaves in it; an empty or
        // null name means nothing is sent.
        String eventName = Utils.getExternalEventNameFor(eventInfo,attributes);
        if (com.cynetor.vncoredata.utils.Utils.Str.isNotEmpty(eventName)) {
            SASCollector.getInstance().addAppEvent(eventName, attributes);
        }
    }

    public void sendEvent(LocalyticsEvent localyticsEvent) {
        if (localyticsEvent != null) {
            SASCollector.getInstance().addAppEvent(localyticsEvent.getName(),localyticsEvent.getAttributes());
        }
    }

    public boolean handleMobileMessage(Bundle extras) {
        // Returns whether the SAS collector handled the message, so the caller can process it
        // otherwise.
        boolean messageHandledBySAS = SASCollector.getInstance().handleMobileMessage(extras);
        return messageHandledBySAS;
    }

    public void onGCMTokenChanged() {
        registerForRemoteNotifications();
    }

    private void registerForRemoteNotifications() {
        Settings settings = Settings.getInstance();
        String GCMRegId = settings.getGCMRegId();
        // Without a stored token nothing registers; onGCMTokenChanged repeats the attempt once a
        // token exists.
        if (GCMRegId != null) {
            SASCollector.getInstance().registerForMobileMessages(GCMRegId);
        }
    }
}
