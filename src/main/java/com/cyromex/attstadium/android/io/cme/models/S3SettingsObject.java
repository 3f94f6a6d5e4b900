/*
 * Gson wrapper whose JSON member data holds the S3Settings payload of a response.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

public class S3SettingsObject {
    @SerializedName("data")
    private S3Settings mS3Settings;

    public S3Settings getS3Settings() {
        return mS3Settings;
    }
}
