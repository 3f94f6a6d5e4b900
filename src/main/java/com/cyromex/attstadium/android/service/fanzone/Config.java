/*
 * Holds the fan zone's PubNub channel names and keys. FanZoneService builds its client from
 * PUB_KEY and SUB_KEY, and it reads history from, subscribes to and unsubscribes from
 * MASTER_CHANNEL.
 */
package com.cyromex.attstadium.android.service.fanzone;

public class Config {

    private static final String STAGE_MASTER_CHANNEL = "master_channel_stage";
    public static final String MASTER_CHANNEL = "master_channel";

    private static final String DEV_MASTER_CHANNEL = "master_channel_dev";
    private static final String PROD_MASTER_CHANNEL = "master_channel";

    private static final String DEV_SUB_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    private static final String DEV_SEC_KEY = "YOUR_PUBNUB_SECRET_KEY";
    private static final String DEV_PUB_KEY = "YOUR_PUBNUB_PUBLISH_KEY";

    public static final String SUB_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    public static final String SEC_KEY = "YOUR_PUBNUB_SECRET_KEY";
    public static final String PUB_KEY = "YOUR_PUBNUB_PUBLISH_KEY";
}
