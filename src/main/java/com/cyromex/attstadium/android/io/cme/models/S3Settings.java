/*
 * Holds the S3 upload settings that Gson fills from JSON keys such as bucket, filePrefix and
 * accessKey, and exposes them through read-only getters. S3SettingsObject wraps these settings
 * under a data key.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

public class S3Settings {

    public static final String S3_PREFERENCES = "s3_setting_preferences";

    @SerializedName("bucket")
    private String mBucket;

    @SerializedName("filePrefix")
    private String mFilePrefix;

    @SerializedName("accessKey")
    private String mAccessKey;

    @SerializedName("secretKey")
    private String mSecretKey;

    /**
     * Both timestamps are kept as the raw JSON strings, with no date parsing.
     */
    @SerializedName("updatedAt")
    private String mUpdatedAt;

    @SerializedName("createdAt")
    private String mCreatedAt;

    public String getBucket() {
        return mBucket;
    }
    public String getFilePrefix() {
        return mFilePrefix;
    }
    public String getAccessKey() {
        return mAccessKey;
    }
    public String getSecretKey() {
        return mSecretKey;
    }
    public String getUpdatedAt() {
        return mUpdatedAt;
    }
    public String getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public String toString() {
        return "data:{ bucket=" + mBucket + ", filePrefix=" + mFilePrefix + ", accessKey=" + mAccessKey
                + ", updatedAt=" + mUpdatedAt + ", createdAt=" + mCreatedAt
                + " }";
    }
}
