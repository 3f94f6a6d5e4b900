// Stand-in for the SAS mobile marketing SDK's SASCollector (not served by any registry). Plain analytics
// stand-in: events are logged and sent nowhere; no message is an SAS message.
package com.sas.mkt.mobile.sdk;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class SASCollector {
    private static final SASCollector INSTANCE = new SASCollector();

    public static SASCollector getInstance() {
        return INSTANCE;
    }

    public void addAppEvent(String name, Map<String, String> attributes) {
        Log.d("SASCollector", "event " + name + " " + attributes);
    }

    public boolean handleMobileMessage(Bundle extras) {
        return false;
    }

    public void registerForMobileMessages(String registrationId) {
    }
}
