/*
 * Wraps the app configuration under the config key so Gson can parse the envelope object;
 * getConfig returns null when that key is absent.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

public class AppConfigContainer {

    @SerializedName("config")
    private AppConfig mConfig;

    public AppConfig getConfig() {
        return mConfig;
    }

}
