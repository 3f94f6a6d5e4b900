/*
 * Acts as the process-wide hub: onCreate stores the instance and sets up the core session, image
 * loader, user management and SDK, while static fields carry the gameday flag and event id. The
 * REST APIs are built lazily on one shared OkHttp client with a disk cache. Small state such as
 * the IQ event, gameday dates, phone number and geofence flag is kept as JSON or plain values in
 * one private SharedPreferences file. Other code reaches all of this through getInstance, which is
 * null until onCreate runs.
 */
package com.cyromex.attstadium.android;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.cynetor.vnclient.CyneTorSDK;
import com.cyromex.attstadium.android.io.AttStadiumApi;
import com.cyromex.attstadium.android.io.CowboysIQApi;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.twitter.TwitterS3Api;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.GamedayDate;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.service.geofence.GeofenceRegistrationService;
import com.dorvofen.core.PwCoreSession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpResponseCache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

/**
 * Holds the app-wide state: the day flag and gameday event, the APIs, the cached app config,
 * gameday dates and IQ event, and whether the device is inside the stadium geofence.
 */
public class AttStadiumApplication extends Application {

    private static final String PREFS = "AttStadiumApplicationState";
    private static final String KEY_GAMEDAY_DATES = "gameday_dates";
    private static final String KEY_IQ_EVENT = "iq_event";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_INSIDE_GEOFENCE = "inside_geofence";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk for the HTTP response cache.
     */
    private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

    private static AttStadiumApplication sInstance;

    // Event.NON_GAMEDAY until an event or the gameday dates say otherwise.
    private static int sDayFlag = Event.NON_GAMEDAY;
    // A local override of the day flag: below zero none, above zero the event flag to force.
    private static int sForceGameDayFlag = -1;
    /**
     * Static, so the flags and event id are shared by all code in the process and are lost when it
     * ends, unlike the values kept in preferences.
     */
    private static String sGameDayEventID;

    private UserManagementApi mUserManagementApi;
    /**
     * Starts as a default config so geofence checks have an object to read before a fetched config
     * is set.
     */
    private AppConfig mAppConfig = new AppConfig();
    private OkHttpClient mOkHttpClient;
    private AttStadiumApi mAttStadiumApi;
    private CowboysIQApi mCowboysIQApi;
    private TwitterS3Api mTwitterApi;
    private SoundManager mSoundManager;
    private final Gson mGson = new Gson();

    public static AttStadiumApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code run from the setup calls below can already reach this instance.
        sInstance = this;
        PwCoreSession.getInstance().setUp(this);
        // Picasso would pick its OkHttp 2 downloader, but the app has OkHttp 1. Its singleton lives
        // as long as the process, which may outlast this Application (as under the tests).
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new UrlConnectionDownloader(this)).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier Application of this process
        }

        mUserManagementApi = new UserManagementApi(this);
        mUserManagementApi.recoverSessionData();
        CyneTorSDK.init(this, "production");
    }

    public static boolean isGameday() {
        // isGameday and isNonGameDay are exact opposites; isCowboysGameDay is true only for one
        // gameday flag value.
        return sDayFlag != Event.NON_GAMEDAY;
    }

    public static boolean isCowboysGameDay() {
        return sDayFlag == Event.COWBOYS_GAMEDAY;
    }

    public static boolean isNonGameDay() {
        return sDayFlag == Event.NON_GAMEDAY;
    }

    public static void setDayFlag(int dayFlag) {
        // No check is made: any int is stored, and anything other than Event.NON_GAMEDAY makes
        // isGameday true.
        sDayFlag = dayFlag;
    }

    public static int getDayFlag() {
        return sDayFlag;
    }

    public static int getForceGameDayFlag() {
        return sForceGameDayFlag;
    }

    public static String getGameDayEventID() {
        return sGameDayEventID;
    }

    public static void setGameDayEventID(String gameDayEventID) {
        sGameDayEventID = gameDayEventID;
    }

    public UserManagementApi getUserManagementApi() {
        return mUserManagementApi;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    public AttCMEApi getCMEApi() {
        return AttCMEApi.getInstance(this);
    }

    /**
     * Synchronized so concurrent first calls create only one client and one cache.
     */
    public synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
            // When opening the cache under getCacheDir()/http fails, the client is kept without
            // one, and later calls return it without trying again.
            try {
                mOkHttpClient.setResponseCache(new HttpResponseCache(new File(getCacheDir(), "http"), HTTP_CACHE_SIZE));
            } catch (IOException e) {
                // Without a cache every request goes to the network.
            }
        }
        return mOkHttpClient;
    }

    public synchronized AttStadiumApi getAttStadiumApi() {
        if (mAttStadiumApi == null) {
            // This API speaks XML, so it gets the Simple XML converter; the other two use the
            // shared Gson.
            mAttStadiumApi = restAdapter(R.string.attstadium_api_url, new SimpleXMLConverter()).create(AttStadiumApi.class);
        }
        return mAttStadiumApi;
    }

    public synchronized CowboysIQApi getCowboysIQApi() {
        if (mCowboysIQApi == null) {
            mCowboysIQApi = restAdapter(R.string.cowboys_iq_api_url, new GsonConverter(mGson)).create(CowboysIQApi.class);
        }
        return mCowboysIQApi;
    }

    public synchronized TwitterS3Api getTwitterApi() {
        if (mTwitterApi == null) {
            mTwitterApi = restAdapter(R.string.twitter_api_url, new GsonConverter(mGson)).create(TwitterS3Api.class);
        }
        return mTwitterApi;
    }

    /**
     * Each adapter reads its base URL from a string resource and opens every connection through
     * getOkHttpClient, so all three APIs share one client and cache.
     */
    private RestAdapter restAdapter(int endpointResId, Converter converter) {
        return new RestAdapter.Builder()
                .setEndpoint(getString(endpointResId))
                .setConverter(converter)
                .setClient(new UrlConnectionClient() {
                    @Override
                    protected HttpURLConnection openConnection(Request request) throws IOException {
                        // Through the shared OkHttp client, so responses go to its cache.
                        return getOkHttpClient().open(new URL(request.getUrl()));
                    }
                })
                .build();
    }

    public synchronized SoundManager getSoundManager() {
        if (mSoundManager == null) {
            mSoundManager = new SoundManager(this);
        }
        return mSoundManager;
    }

    public EventResponse getIQEvent() {
        // Gson returns null for a null string, so this is null when no event has been cached.
        return mGson.fromJson(prefs().getString(KEY_IQ_EVENT, null), EventResponse.class);
    }

    public void cacheIQEvent(EventResponse event) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString(KEY_IQ_EVENT, mGson.toJson(event)).apply();
    }

    public String getPhoneNumber() {
        // An empty string, not null, when no number is stored.
        return prefs().getString(KEY_PHONE_NUMBER, "");
    }

    public void setPhoneNumber(String phoneNumber) {
        prefs().edit().putString(KEY_PHONE_NUMBER, phoneNumber).apply();
    }

    public boolean isInsideAttStadiumGeofence() {
        // A stored flag, set only through setInsideAttStadiumGeofence; unlike isInsideAttStadium
        // it is not computed from a location.
        return prefs().getBoolean(KEY_INSIDE_GEOFENCE, false);
    }

    public void setInsideAttStadiumGeofence(boolean inside) {
        prefs().edit().putBoolean(KEY_INSIDE_GEOFENCE, inside).apply();
    }

    /**
     * Whether the location lies within the app config's geofence; false without a location.
     */
    public boolean isInsideAttStadium(Location location) {
        // distanceTo gives metres and the edge counts as inside: with a radius of 500, a fix 500.0
        // m away returns true and one 500.1 m away returns false.
        return location != null
                && location.distanceTo(mAppConfig.getGeoFenceLocation()) <= mAppConfig.getGeoFenceRadius();
    }

    public void scheduleGeofenceRegistration() {
        startService(new Intent(this, GeofenceRegistrationService.class));
    }

    public List<GamedayDate> getGamedayDates() {
        List<GamedayDate> dates = mGson.fromJson(prefs().getString(KEY_GAMEDAY_DATES, null),
                new TypeToken<List<GamedayDate>>() {}.getType());
        // Never null: an empty list when nothing is cached; the list is rebuilt from JSON each
        // call, so edits to it are kept only through cacheGamedayDates.
        return dates != null ? dates : new ArrayList<GamedayDate>();
    }

    public void cacheGamedayDates(List<GamedayDate> dates) {
        prefs().edit().putString(KEY_GAMEDAY_DATES, mGson.toJson(dates)).apply();
    }

    private SharedPreferences prefs() {
        // The same private file on each call; every key above lives in it.
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }
}
