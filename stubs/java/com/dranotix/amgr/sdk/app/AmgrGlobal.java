// Stand-in for the ticket account SDK's AmgrGlobal (not served by any registry): holds the configuration set at start-up.
package com.dranotix.amgr.sdk.app;

import android.content.Context;

import com.dranotix.amgr.sdk.objects.TmServiceParams;

public class AmgrGlobal {
    private static AmgrGlobal instance;

    private final AmgrConfig config;
    private final TmServiceParams serviceParams;

    private AmgrGlobal(AmgrConfig config, TmServiceParams serviceParams) {
        this.config = config;
        this.serviceParams = serviceParams;
    }

    public static synchronized void initializeEx(Context context, AmgrConfig config, TmServiceParams serviceParams) {
        if (config == null || serviceParams == null) {
            throw new IllegalArgumentException("config and service parameters are required");
        }
        instance = new AmgrGlobal(config, serviceParams);
    }

    public static synchronized AmgrGlobal getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AmgrGlobal.initializeEx was not called");
        }
        return instance;
    }

    public AmgrConfig getConfig() {
        return config;
    }
}
