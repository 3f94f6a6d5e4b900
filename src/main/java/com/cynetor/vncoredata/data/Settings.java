/*
 * Keeps the app's persistent settings as one JSON object, loaded lazily from Storage on first
 * access and written back whole after each change. The typed getters and setters all go through
 * getString/putString, getBoolean/putBoolean, getInt/putInt and getLong/putLong. Each of these
 * adds the key prefix via makeKey, loads the map if needed, and calls commit only when a stored
 * value actually changes. Some setters also notify registered Listener instances by callback name.
 * initInstance creates a single shared instance, possibly a subclass named by the core data
 * service, and getInstance reads it back; clearInstance drops it.
 */
package com.cynetor.vncoredata.data;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends DataActivity {
    /**
     * Every callback is a no-op, so subclasses override only the ones they need. notifyListeners
     * names callbacks by string, so renaming a method here must be matched in each notifyListeners
     * call.
     */
    public static class Listener extends DataActivity.Listener {
        public void onMyInfoDataStatusChanged() { }
        public void onTMUserEmailChanged() { }
        public void onSeasonTicketHolderChanged() { }
        public void onTMAccountChanged() { }
    }

    /**
     * Set by initInstance and null until then, so callers of getInstance must handle null.
     */
    protected static Settings g_Instance = null;

    /**
     * Per-object caches of the device name and MAC address, filled on first read; reset does not
     * clear them.
     */
    private String m_DeviceName = null;
    private String m_DeviceMacAddress = null;

    protected String m_ApplicationName;
    protected String m_ApplicationVersion;

    /**
     * Prepended to every key by makeKey; null means keys are used as given.
     */
    protected String m_KeyPrefix;
    protected Context m_Context;

    /**
     * The whole settings map; null until load runs on the first read or write.
     */
    protected JSONObject m_Data;

    /**
     * Leaves the key prefix and data map null, so nothing is read from Storage until a getter or
     * setter first needs it. A subclass named in the core data service needs a public constructor
     * with this same parameter list, because initInstance looks it up by reflection.
     */
    public Settings(@NonNull Application context,
            @NonNull String applicationName,
            @NonNull String applicationVersion) {
        super(context);
        {
            this.m_Context = context;
            this.m_ApplicationName = applicationName;
            this.m_ApplicationVersion = applicationVersion;
            this.m_KeyPrefix = null;
            this.m_Data = null;
        }
    }

    /**
     * Hands DataActivity the Listener type whose callbacks this class fires.
     */
    @Override
    protected Class<Listener> getListenerClass()
    { return Listener.class; }

    @Override
    public Context getContext()
    { return m_Context; }

    // *** Create the Singleton object ***
    public static @Nullable
    Settings initInstance(@NonNull Application context,
            @NonNull String applicationName,
            @NonNull String applicationVersion) {
        // Reads the class name from the core data service and calls its public (Application,
        // String, String) constructor. Any failure falls to the catch and builds a plain Settings
        // instead: a null service, a missing class, no such constructor, or a class that is not a
        // Settings. Each call replaces the previous instance.
        try {
            String className = CoreDataModule.getInstance().getCoreDataService().settingsClassName;
            Class<?> clz = Class.forName(className);
            g_Instance = (Settings) clz.getConstructor(Application.class, String.class,
                                                                          String.class).newInstance(context,
                                                                                                    applicationName,
                                                                                                    applicationVersion);
        }
        catch (Exception e) {
            g_Instance = new Settings(context, applicationName, applicationVersion);
        }

        return g_Instance;
    }

    /**
     * Only drops the static reference; stored settings are untouched, and getInstance returns null
     * until initInstance runs again.
     */
    public static void clearInstance()
    { g_Instance = null; }

    public static @Nullable
    Settings getInstance()
    { return g_Instance; }

    public String getApplicationName()
    { return m_ApplicationName; }

    public String getApplicationVersion()
    { return m_ApplicationVersion; }

    public String getSettingKeyPrefix()
    { return m_KeyPrefix; }

    /**
     * Changing the prefix redirects all later reads and writes to other keys, and values under the
     * old prefix stay in the map. For example, prefix "a_" makes getEnvironment read
     * "a_environment".
     */
    public void setSettingKeyPrefix(final String value)
    { m_KeyPrefix = value; }

    public String getCachedAppName()
    { return getString("app_name"); }
    public void setCachedAppName(String value)
    { putString("app_name", value); }

    //  Key: 'environment', value: String representation of environment.
    public String getEnvironment()
    { return getString("environment"); }
    public void setEnvironment(String value)
    { putString("environment", value); }


    // Key: reported_avail_app_version, value: String representation of app version (such as "2.2.1")
    public String getReportedAvailAppVersion()
    { return getString("reported_avail_app_version", ""); }
    /**
     * The getter above defaults to the empty string, while most getters here default to null.
     */
    public void setReportedAvailAppVersion(String value)
    { putString("reported_avail_app_version", value); }

    /**
     * Uses Gson to store a JSON-friendly form of the location from Utils as text.
     * getLastKnownLocation turns that text back into a Location with Gson, or returns null when
     * nothing was stored.
     */
    public void setLastKnownLocation(Location location) {
        Gson gson = new Gson();
        String s = gson.toJson(Utils.Location.getJsonFriendlyLocation(location));
        putString("last_known_location", s);
    }

    public Location getLastKnownLocation() {
        Gson gson = new Gson();

        Location ret = null;
        String s = getString("last_known_location");
        if (s != null) {
            ret = gson.fromJson(s, Location.class);
        }
        return ret;
    }

    public int getEventStatus()
    { return getInt("event_status", 0); }
    public String getEventStatusStr()
    { return getString("event_status_str"); }
    /**
     * A value of 0 removes both keys instead of storing them, so getEventStatus reports its
     * default 0 and getEventStatusStr returns null. Any other value stores the code and its text
     * together.
     */
    public void setEventStatus(int value, String valueStr) {
        if (value != 0) {
            putInt("event_status", value);
            putString("event_status_str", valueStr);
        }
        else {
            remove("event_status");
            remove("event_status_str");
        }
    }



    /*
    Gets the model name of the device.
     */
    public String getDeviceName() {
        // Resolves the name in three tiers: the cached field, then the stored "device_name"
        // setting, then the Build manufacturer and model. Only the last tier writes back to
        // settings.
        if ((m_DeviceName == null) || (m_DeviceName.length() == 0)) {
            m_DeviceName = getString("device_name");
            if ((m_DeviceName == null) || (m_DeviceName.length() == 0)) {
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // The case-insensitive prefix check avoids repeating the manufacturer.
                // Manufacturer "abc" with model "ABC 5" gives "ABC 5", while model "X1" gives "abc
                // X1".
                if (model.toUpperCase().startsWith(manufacturer.toUpperCase())) {
                    m_DeviceName = model;
                }
                else {
                    m_DeviceName = manufacturer + " " + model;
                }

                if ((m_DeviceName != null) && (m_DeviceName.length() > 0)) {
                    char firstCharacter = m_DeviceName.charAt(0);
                    // Only the first character is upper-cased, so "abc X1" is cached and stored as
                    // "Abc X1"; the rest keeps its case.
                    if (!Character.isUpperCase(firstCharacter)) {
                        m_DeviceName = Character.toUpperCase(firstCharacter) + m_DeviceName.substring(1);
                    }
                    putString("device_name", m_DeviceName);
                }
            }
        }
        return m_DeviceName;
    }

    public String getDeviceMacAddress() {
        // Same tiers as getDeviceName: the cached field, then the stored "device_mac_address",
        // then the current Wi-Fi connection info.
        if ((m_DeviceMacAddress == null) || (m_DeviceMacAddress.length() == 0)) {
            m_DeviceMacAddress = getString("device_mac_address");
            if ((m_DeviceMacAddress == null) || (m_DeviceMacAddress.length() == 0)) {
                WifiManager wifiManager = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = (wifiManager == null) ? null : wifiManager.getConnectionInfo();
                String mac = (wInfo == null) ? null : wInfo.getMacAddress();

                // A null or empty address is neither cached nor stored, so the next call repeats
                // the Wi-Fi lookup and may again return null or empty.
                if ((mac != null) && (mac.length() > 0)) {
                    m_DeviceMacAddress = mac;
                    putString("device_mac_address", m_DeviceMacAddress);
                }
            }
        }
        return m_DeviceMacAddress;
    }
    public void setDeviceMacAddress(String value) {
        // Ignores null or empty values, and skips the write when the value matches the cached
        // field. The check is against the field only; if the field was never filled, an equal
        // value goes to putString, which then commits nothing because the stored text is
        // unchanged.
        if ((value != null) && (value.length() > 0) && !Utils.Str.equals(m_DeviceMacAddress, value)) {
            m_DeviceMacAddress = value;
            putString("device_mac_address", m_DeviceMacAddress);
        }
    }



    public String getTicketmasterUserEmail()
    { return getString("ticketmaster_email"); }
    public void setTicketmasterUserEmail(String value) {
        // The listener fires after every call, even when putString found the email unchanged and
        // wrote nothing.
        putString("ticketmaster_email", value);
        notifyListeners("onTMUserEmailChanged");
    }

    public String getTicketmasterUserAccountNumber()
    { return getString("ticketmaster_account_number"); }
    public void setTicketmasterUserAccountNumber(String value)
    { putString("ticketmaster_account_number", value); }

    /**
     * Never returns null: a missing key and text that is not a JSON object both yield a new empty
     * object, so callers cannot tell an absent account from unreadable text.
     */
    public @NonNull JSONObject getTMAccount() {
        String text = getString("tm_account");
        JSONObject account;
        try {
            account = (text != null) ? new JSONObject(text) : new JSONObject();
        }
        catch (JSONException e) {
            account = new JSONObject();
        }
        return account;
    }
    /**
     * Passing null removes the key through putString; onTMAccountChanged fires either way.
     */
    public void setTMAccount(JSONObject jsonObject) {
        String text = (jsonObject != null) ? jsonObject.toString() : null;
        putString("tm_account", text);
        notifyListeners("onTMAccountChanged");
    }

    public JSONObject getTicketAccount() {
        String text = getString("ticket_account");
        JSONObject account;
        try {
            account = (text != null) ? new JSONObject(text) : new JSONObject();
        }
        catch (JSONException e) {
            account = new JSONObject();
        }
        return account;
    }
    /**
     * Stored under its own key but fires the same onTMAccountChanged callback as setTMAccount, so
     * a listener cannot tell which of the two changed.
     */
    public void setTicketAccount(JSONObject jsonObject) {
        String text = (jsonObject != null) ? jsonObject.toString() : null;
        putString("ticket_account", text);
        notifyListeners("onTMAccountChanged");
    }



    public String getNinersUserEmail()
    { return getString("niners_email"); }
    public void setNinersUserEmail(String value) {
        putString("niners_email", value);
    }

    public String getLoyaltyWalkupCode()
    { return getString("loyalty_walkup"); }
    public void setLoyaltyWalkupCode(String value)
    { putString("loyalty_walkup", value); }

    public String getProfilePic()
    { return getString("profile_pic"); }
    public void setProfilePic(String value)
    { putString("profile_pic", value); }

    /**
     * These token, secret and identifier accessors are protected, so only subclasses and
     * same-package classes reach them; the values are plain strings in the same settings map.
     */
    protected void setUserToken(String token)
    { putString("user_token", token); }

    protected String getUserToken()
    { return getString("user_token", null); }

    protected void setUserSecret(String secret)
    { putString("user_secret", secret); }

    protected String getUserSecret()
    { return getString("user_secret"); }

    protected void setUserUUID(String userUUID)
    { putString("user_uuid", userUUID); }

    public String getUserUUID()
    { return getString("user_uuid"); }

    protected void setExternalSecretId(String externalSecretId)
    { putString("external_secret_id", externalSecretId); }

    protected String getExternalSecretId()
    { return getString("external_secret_id"); }

    protected void setExternalUserToken(String externalUserToken)
    { putString("external_user_token", externalUserToken); }

    protected String getExternalUserToken()
    { return getString("external_user_token"); }

    public void setUserEmail(String email)
    { putString("user_email", email); }

    /**
     * Fills the email only when none is stored (null or empty), and only then fires
     * onTMAccountChanged. An existing email is kept and no callback fires.
     */
    public void populateUserEmailWithTM(String tmEmail) {
        String currentEmail = getUserEmail();
        if (currentEmail == null || currentEmail.isEmpty()) {
            putString("user_email", tmEmail);
            notifyListeners("onTMAccountChanged");
        }
    }

    public String getUserEmail()
    { return getString("user_email"); }

    /**
     * The UI-thread notification fires on every call, even when putBoolean skipped the write
     * because the flag already had that value.
     */
    public void setMyInfoFilled(boolean filled)
    { putBoolean("my_info_filled", filled);

        notifyListenersOnUiThread("onMyInfoDataStatusChanged");
    }

    public boolean isMyInfoFilled()
    { return getBoolean("my_info_filled"); }

    public void setLoyaltyLogoutForced(boolean accepted)
    { putBoolean("loyalty_logout_forced", accepted); }

    public boolean isLoyaltyLogoutForced()
    { return getBoolean("loyalty_logout_forced"); }

    public void setTrackerOn(boolean on)
    { putBoolean("tracker", on); }

    public boolean isTrackerOn()
    { return getBoolean("tracker"); }

    public void setHasDinePlan(boolean on)
    { putBoolean("has_dine_plan", on); }

    public boolean getHasDinePlan()
    { return getBoolean("has_dine_plan"); }


    public String getUserStadiumSeat()
    { return getString("stadium_seat"); }

    public void setUserStadiumSeat(String value)
    { putString("stadium_seat", value); }

    public void setLocationId(String locationId)
    { putString("location_id", locationId); }

    public String getLocationId()
    { return getString("location_id"); }

    public String getUserCCPassword()
    { return getString("cc_password"); }

    public void setUserCCPassword(String value)
    { putString("cc_password", value); }

    public String getUserCCPin()
    { return getString("cc_pin"); }

    public void setUserCCPin(String value)
    { putString("cc_pin", value); }

    public void setLastLocation(String location)
    { putString("last_location", location); }

    public String getLastLocation()
    { return getString("last_location"); }

    public String getNavigationStaticOrigin()
    { return getString("navigation_static_origin"); }
    public void setNavigationStaticOrigin(String value)
    { putString("navigation_static_origin", value); }

    /**
     * Keyed as "first_launch_into_complete"; any other reader of this setting must use that exact
     * key.
     */
    public void setFirstLaunchIntroComplete(boolean launch) {
        putBoolean("first_launch_into_complete", launch);
    }

    public boolean isFirstLaunchIntroComplete() {
        return getBoolean("first_launch_into_complete");
    }

    public void setAttendedEvent(String eventUuid) {
        putString("event_attended", eventUuid);
    }

    public String getAttendedEvent() {
        return getString("event_attended");
    }

    public void setTickets(String ticketsJson) {
        putString("tickets", ticketsJson);
    }

    public String getTickets() {
        return getString("tickets");
    }

    public void setParkSpot(String spot) {
        putString("spot", spot);
    }

    public String getParkSpot() {
        return getString("spot");
    }

    public void setUseAccessible(boolean value)
    { putBoolean("accessible", value); }

    public boolean getUseAccessible()
    { return getBoolean("accessible"); }

    public void putGameEventFilter(String filter)
    { putString("game_event_selected_filter", filter); }

    /**
     * An unset filter reads as the empty string, not null.
     */
    public String getGameEventFilter()
    { return getString("game_event_selected_filter", ""); }

    /**
     * Each putString decides and commits on its own, so one registration can cost up to two
     * Storage writes. The current application version is stored beside the id for
     * getGCMRegIdAppVersion.
     */
    public void setGCMRegId(String regId) {
        putString("gcm_reg_id", regId);
        putString("gcm_reg_id_app_version", getApplicationVersion());
    }

    public String getGCMRegId()
    { return getString("gcm_reg_id"); }

    public String getGCMRegIdAppVersion()
    { return getString("gcm_reg_id_app_version"); }

    public void setDefaultCamera(int camera)
    { putInt("default_camera", camera); }

    /**
     * Returns -1 when nothing was saved. putInt stores 0 explicitly, so a saved camera 0 and an
     * unset camera read differently.
     */
    public int getDefaultCamera()
    { return getInt("default_camera", -1); }

    public void setUserOrdersEmail(String email)
    { putString("user_orders_email", email); }
    public String getUserOrdersEmail()
    { return getString("user_orders_email"); }


    public void setUIConfig(String uiConfig)
    { putString("ui_config", uiConfig); }

    public String getUIConfig()
    {return getString("ui_config");}

    public String UIConfigSpecialModeValue()
    {return getString("ui_config_special_mode_value");}

    public void setUIConfigSpecialModeValue(String specialMode)
    {putString("ui_config_special_mode_value", specialMode);}

    public String getUIConfigSelectedEntry()
    {return getString("ui_config_selected_entry");}

    public void setUIConfigSelectedEntry(String selectedEntry)
    {putString("ui_config_selected_entry", selectedEntry);}

    public void setUIConfigDefaultMode(String uiConfigDefaultMode)
    {putString("ui_config_default_mode", uiConfigDefaultMode);}

    public String getUIConfigDefaultMode()
    {return getString("ui_config_default_mode");}


    /**
     * This boolean overload uses its own key, separate from the String version, so the two never
     * overwrite each other. Read it with UIConfigSpecialModeValueBoolean.
     */
    public void setUIConfigSpecialModeValue(boolean specialMode)
    {putBoolean("ui_config_special_mode_value_boolean", specialMode);}

    public boolean UIConfigSpecialModeValueBoolean()
    {return getBoolean("ui_config_special_mode_value_boolean");}



    public void setUIConfigAll(String uiConfigAll)
    {putString("ui_config_all", uiConfigAll);}

    public String getUIConfigAll()
    {return getString("ui_config_all");}

    public void setPostUIConfigProcessed(boolean processed)
    { putBoolean("post_ui_config_processed", processed); }

    public boolean isPostUIConfigProcessed()
    { return getBoolean("post_ui_config_processed"); }

    public String getIGData()
    { return getString("instagram_data"); }
    public void setIGData(String data)
    { putString("instagram_data", data); }

    public String getFlickrData()
    { return getString("flickr_data"); }
    public void setFlickrData(String data)
    { putString("flickr_data", data); }

    /**
     * The key is the social name followed directly by "social_network", with no separator. For
     * example, "abc" becomes "abcsocial_network" before makeKey adds any prefix.
     */
    public String getLinkedAccountData(String socialName) {
        return getString(socialName + "social_network");
    }

    public void setLinkedAccountData(String socialName, String data) {
        putString(socialName + "social_network", data);
    }

    public void setMeetUp(String value) {
        putString("meet_up", value);
    }

    public String getMeetUp() {
        return getString("meet_up");
    }

    public void setUsingTestData(boolean value) {
        putBoolean("use_test_data", value);
    }

    public boolean isUsingTestData() {
        return getBoolean("use_test_data");
    }

    public void setCanopyAuthenticated(boolean authenticated) {
        putBoolean("canopy_user_authenticated", authenticated);
    }

    public boolean getCanopyAuthenticated() {
        return getBoolean("canopy_user_authenticated");
    }

    public String getFindAndSubscribeEventUuid() {
        return getString("find_and_subscribe_reported_event_uuid");
    }

    public void setFindAndSubscribeEventUuid(String eventUuid) {
        putString("find_and_subscribe_reported_event_uuid", eventUuid);
    }

    /**
     * Returns null when nothing is stored or the text is not a JSON object. The empty string the
     * setter writes for null fails to parse, so that case is printed by the catch and also yields
     * null.
     */
    public JSONObject getLastFanEngagementGame(){
        String game = getString("last_fan_engagement_game");

        if (game != null) {
            try {
                return new JSONObject(game);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Null stores the empty string rather than removing the key.
     */
    public void setLastFanEngagementGame(JSONObject lastFanEngagementGame) {
        putString("last_fan_engagement_game", lastFanEngagementGame == null ? "" : lastFanEngagementGame.toString());
    }


    /**
     * Writes the whole settings map to Storage on every change, serialising a copy taken while
     * holding the map's lock. An object with no keys clones to null, so an empty settings set is
     * stored as the text of the empty map.
     */
    protected void commit() {
        synchronized (m_Data) {
            if (m_Data != null) {
                JSONObject tempObject = cloneJSONObject(m_Data);
                // The m_Data.toString() branch runs when the copy is null, either because the map
                // has no keys or because the copy threw.
                Storage.getInstance().setData(Storage.DataType.SETTINGS, (tempObject != null) ? tempObject.toString() : m_Data.toString());
            }
        }
    }

    /**
     * Copies only the top-level entries by listing every key and passing them to the
     * JSONObject(JSONObject, String[]) constructor, so nested objects and arrays are shared with
     * the source. Returns null for a null or key-less input and when that constructor throws.
     */
    private @Nullable JSONObject cloneJSONObject(JSONObject obj) {
        JSONObject ret = null;
        if (obj != null) {
            JSONArray nameArray = obj.names();
            if (nameArray != null) {
                int len = nameArray.length();
                String[] names = new String[len];
                for (int i = 0; i < len; ++i) {
                    names[i] = nameArray.optString(i);
                }
                try {
                    ret = new JSONObject(obj, names);
                }
                catch (JSONException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Does nothing once m_Data is set. When Storage has no settings yet, the map is seeded from
     * every entry in the default SharedPreferences and committed at once, so later loads read from
     * Storage. Otherwise the stored text is parsed; if parsing throws, m_Data stays null.
     */
    protected void load() {
        if (m_Data == null) {
            Object data = Storage.getInstance().getData(Storage.DataType.SETTINGS);
            if (data == null) {
                m_Data = new JSONObject(PreferenceManager.getDefaultSharedPreferences(getContext()).getAll());
                commit();
            }
            else {
                try {
                    m_Data = new JSONObject((String) data);
                }
                catch (JSONException e) {
                }
            }
        }
    }

    /**
     * For example, prefix "u1_" with key "user_email" gives "u1_user_email"; with no prefix the
     * key is used unchanged.
     */
    protected String makeKey(String key) {
        String ret = (m_KeyPrefix != null) ? m_KeyPrefix.concat(key) : key;
        return ret;
    }



    /**
     * optString turns a stored non-string value into its text and returns defValue only when the
     * key is absent.
     */
    public String getString(String key, @Nullable String defValue) {
        if (m_Data == null)
        { load(); }
        String ret = m_Data.optString(makeKey(key), defValue);
        return ret;
    }

    public String getString(String key)
    { return getString(key, null); }

    /**
     * Writes only on a real change. Null removes an existing key and commits; a new or different
     * string is put and committed; an equal string does nothing. A JSONException from put is
     * swallowed.
     */
    public void putString(String key, String value)
    { if (m_Data == null) {
        load();
    }
    try {
        String s = makeKey(key);
        String old = m_Data.optString(s, null);
        if (value == null) {
            if (old != null) {
                m_Data.remove(s);
                commit();
            }
        }
        else if ((old == null) || (!old.equals(value))) {
            m_Data.put(s, value);
            commit();
        }
    }
    catch (JSONException e) {
    }
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    public boolean getBoolean(String key) {
        if (m_Data == null) {
            load();
        }
        boolean ret = m_Data.optBoolean(makeKey(key), false);
        return ret;
    }

    /**
     * The old value defaults to false, so calling with false on a missing key stores nothing.
     * Reads still return false, so the two states behave the same.
     */
    public void putBoolean(String key, boolean value) {
        if (m_Data == null) {
            load();
        }
        try {
            String s = makeKey(key);
            boolean old = m_Data.optBoolean(s, false);
            if (old != value) {
                m_Data.put(s, value);
                commit();
            }
        }
        catch (JSONException e) {
        }
    }

    public long getLong(String key, final long defValue) {
        if (m_Data == null) {
            load();
        }
        // optLong returns defValue when the key is absent or cannot be read as a number.
        long ret = m_Data.optLong(makeKey(key), defValue);
        return ret;
    }

    public void putLong(String key, final long value) {
        if (m_Data == null) {
            load();
        }
        try {
            String s = makeKey(key);
            long old = m_Data.optLong(s);
            // A missing key reads as 0, so store it explicitly even when the value is 0
            if (!m_Data.has(s) || old != value) {
                m_Data.put(s, value);
                commit();
            }
        }
        catch (JSONException e) {
        }
    }

    public int getInt(String key, final int defValue) {
        if (m_Data == null) {
            load();
        }
        // The caller picks the default, such as 0 in getEventStatus and -1 in getDefaultCamera.
        int ret = m_Data.optInt(makeKey(key), defValue);
        return ret;
    }

    public void putInt(String key, final int value) {
        if (m_Data == null) {
            load();
        }
        try {
            String s = makeKey(key);
            int old = m_Data.optInt(s);
            // A missing key reads as 0, so store it explicitly even when the value is 0
            if (!m_Data.has(s) || old != value) {
                m_Data.put(s, value);
                commit();
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * Commits only when the prefixed key exists, so removing an absent key costs no Storage write.
     */
    public void remove(String key) {
        if (m_Data == null) {
            load();
        }
        String s = makeKey(key);
        if (m_Data.has(s)) {
            m_Data.remove(s);
            commit();
        }
    }

    /**
     * Drops every key whatever its prefix and persists the empty map immediately. The cached
     * device name and MAC address fields survive, so getDeviceName keeps returning the old name
     * without storing it again.
     */
    public void reset() {
        m_Data = new JSONObject();
        commit();
    }

};
