/*
 * Fetches an encrypted environment configuration from a URL, decrypts it, and exposes its hosts,
 * settings and partner sections as typed getters. Environments is a process-wide DataActivity that
 * holds the environment name, URL and keys value. load() queues a Volley request whose
 * parseNetworkResponse decrypts the body and builds an Environment through createEnvironment,
 * which parses the JSON in loadData. The response listener keeps the result only if the app's
 * package is allowed, stores it in Storage, posts EnvironmentLoaded and sets the status to 2
 * (pending), 3 (have environment) or 4 (none). initFromStorage restores a cached Environment whose
 * URL matches, and Environment keeps its raw JSON text so deserialization can rebuild the fields
 * that are not serialized.
 */
package com.cynetor.vncoredata.data;

import android.app.Application;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.MessageDispatcher;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.events.EnvironmentLoaded;
import com.cynetor.vncoredata.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Environments extends DataActivity {

    /**
     * Shared instance. initInstance replaces it and clearInstance nulls it, so getInstance returns
     * null before the first initInstance and after clearInstance.
     */
    protected static Environments g_Instance = null;

    /**
     * Each call builds a fresh instance and overwrites the shared reference. The constructor
     * starts no loading, so the caller must go on through setValues, initFromStorage, initOnline,
     * refresh or load.
     */
    public static Environments initInstance(Application application, String environmentName, String environmentUrl, String keysValue) {
        g_Instance = new Environments(application, environmentName, environmentUrl, keysValue);
        return g_Instance;
    }

    /**
     * Drops the shared reference only. clear() is not called on the old instance, so its pending
     * request and cached environment are left as they are.
     */
    public static void clearInstance() {
        g_Instance = null;
    }

    public static Environments getInstance() {
        return g_Instance;
    }

    /**
     * Only stores the three values that canLoad checks; no storage or network work happens here
     * beyond what the base constructor does.
     */
    protected Environments(Application application, String environmentName, String environmentUrl, String keysValue) {
        super(application);

        m_EnvironmentName = environmentName;
        m_EnvironmentUrl = environmentUrl;
        m_KeysValue = keysValue;
    }

    /**
     * Replaces all three values at once, then re-reads storage and starts a network request with
     * them.
     */
    public void setValues(String environmentName, String environmentUrl, String keysValue) {
        m_EnvironmentName = environmentName;
        m_EnvironmentUrl = environmentUrl;
        m_KeysValue = keysValue;

        // Runs before load() so a cached environment for the new URL can be present while the
        // request is in flight. It reads storage only while the inherited storage-success flag is
        // still false, so after an earlier success the current environment is kept.
        initFromStorage();
        load();
    }

    // Types
    public static class Environment implements Serializable {
        /**
         * GET request with no body whose parsed result is an Environment. The listener also
         * receives null when anything fails, either from deliverError or from decode.
         */
        public static class Request extends OAuthJsonRequest<Environment> {
            private final String m_Url;
            private final String m_Name;
            private final String m_Value;
            /**
             * Optional second part of the key material, appended to the keys value. load() always
             * passes null here.
             */
            private final String m_Pass;
            public Request(String url, String name, String value, String pass, Response.Listener<Environment> listener) {
                super(Method.GET, url, null, listener, null);
                m_Url = url;
                m_Name = name;
                m_Value = value;
                m_Pass = pass;
            }

            /**
             * Turns every Volley error, including the ParseError below, into a normal null
             * delivery. This way the listener in load() still runs on failure, clears the
             * pending-request field and sets the status to 4.
             */
            @Override public void deliverError(VolleyError error) {
                deliverResponse(null);
            }

            @Override
            protected Response<Environment> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Reads the response body as a string. An UnsupportedEncodingException becomes
                    // a ParseError, which Volley routes to deliverError and so to a null result.
                    String json = parseResponseString(response);
                    // decode returns null instead of throwing, so a body that cannot be decrypted
                    // or parsed still goes through Response.success, with a null result.
                    Environment item = decode(json);

                    // Cache headers come from the HTTP response, so the Volley cache treats this
                    // result like any other response.
                    return Response.success(item, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            // Payload is Base64 of a 16-byte IV followed by AES/CBC data; the key is the MD5 of the keys value.
            protected Environment decode(String value) {
                // Stays null unless every step in the try block succeeds.
                Environment response = null;
                String keys = null;
                {
                    // Builds the key material from the keys value plus a trailing newline, with
                    // the pass inserted before the newline when given. Example: value "abc" and
                    // pass null give "abc\n"; pass "xy" gives "abcxy\n".
                    if (m_Pass == null)
                        keys = String.format("%s\n", m_Value);
                    else
                        keys = String.format("%s%s\n", m_Value, m_Pass);
                }

                try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    // getBytes() uses the platform default charset, which is UTF-8 on Android, so
                    // non-ASCII key material hashes by its UTF-8 bytes.
                    md.update(keys.getBytes());
                    // MD5 yields 16 bytes, so the cipher below runs as AES-128.
                    byte[] md5Key = md.digest();

                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // Base64.DEFAULT accepts line breaks in the body; malformed Base64 throws
                    // IllegalArgumentException, which the catch below absorbs.
                    byte[] encryptedData = Base64.decode(value, Base64.DEFAULT);
                    SecretKeySpec key = new SecretKeySpec(md5Key, "AES");
                    // The IV is read from bytes 0 to 15 of the decoded buffer. A buffer shorter
                    // than 16 bytes makes this throw, and the method returns null.
                    c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encryptedData, 0, 16));

                    // Decrypts everything after the IV. Example: 48 decoded bytes give 16 IV bytes
                    // and 32 ciphertext bytes (two AES blocks), and doFinal strips the PKCS5
                    // padding. A wrong key usually surfaces here as a padding exception.
                    String json = new String(c.doFinal(encryptedData, 16, encryptedData.length - 16));

                    // The request URL and name are stored on the Environment; loadFromStorage
                    // later compares that URL to decide whether a cached copy still applies.
                    response = Environment.createEnvironment(m_Url, m_Name, new JSONObject(json));
                } catch (Exception e) {
                    // Any failure (bad Base64, short data, wrong key, invalid JSON, or an
                    // exception from createEnvironment's fallback constructor) is only printed,
                    // and null is returned.
                    e.printStackTrace();
                }

                return response;
            }
        }

        /**
         * Instantiates the class named in the core data service configuration. It must be an
         * Environment subclass with a public (String, String, JSONObject) constructor. Any
         * exception on that path, such as a missing class, a missing constructor, a failing
         * constructor, a failed cast or an unavailable service, makes it fall back to the base
         * Environment with the same arguments.
         */
        public static Environment createEnvironment(String url, String name, JSONObject data) {
            Environment environment = null;
            try {
                String classType = CoreDataModule.getInstance().getCoreDataService().environmentClassName;
                Class<?> classClass = Class.forName(classType);
                environment = (Environment) classClass.getConstructor(String.class, String.class, JSONObject.class)
                        .newInstance(url, name, data);
            } catch (Exception e) {
                environment = new Environment(url, name, data);
            }

            return environment;
        }

        /**
         * Source URL of this configuration, compared against the current URL when restoring from
         * storage.
         */
        protected String m_Url = null;
        protected String m_Name = null;

        /**
         * Partner names used as keys inside each section of the third-party integrations map;
         * getThirdPartyIntegrationConfigs looks them up by these strings.
         */
        public static final String THIRD_PARTY_INTEFRATIONS_LIVESAFE = "livesafe";
        public static final String THIRD_PARTY_INTEFRATIONS_LOCALYTICS = "localytics";
        public static final String THIRD_PARTY_INTEFRATIONS_TICKETMASTER = "ticketmaster";
        public static final String THIRD_PARTY_INTEFRATIONS_MERIDIAN = "meridian";
        public static final String THIRD_PARTY_INTEFRATIONS_EXPERIENCE = "experience";
        public static final String THIRD_PARTY_INTEFRATIONS_VISA = "visa";

        /**
         * Host fields filled by loadData from the endpoints section. Those read with a null
         * fallback stay null when their key is missing.
         */
        protected String m_GameHost = null;
        protected String m_SportsDataServiceHost = null;
        protected String m_NotifyHost = null;
        protected String m_StadiumHost = null;
        protected String m_RuhendrixHost = null;
        protected String m_SecureRuhendrixHost = null;
        protected String m_LoyaltyHost = null;
        protected String m_UserHost = null;
        protected String m_UserLocationHost = null;
        protected String m_ImageServerHost = null;
        protected String m_esClusterHost = null;
        protected String m_CanopyHost = null;
        protected String introModeName = null;
        protected String m_SurveyHost = null;
        protected String fanEngagementHost = null;
        protected String m_SecureUserHost = null;
        protected String m_SecureAccessHost = null;
        protected String m_SecureLoyaltyHost = null;
        protected String securePushItApiHost = null;
        protected String m_SplunkHost = null;
        /**
         * -1 when the endpoints section has no splunkPort entry.
         */
        protected int m_SplunkPort = -1;

        /**
         * -1 only until loadData runs with data; loadData sets both codes through the setters and
         * defaults them to 1.
         */
        protected int m_VenueCode = -1;
        protected int m_ClientCode = -1;

        /**
         * Upgrade fields change only when an upgrades section exists; otherwise they keep their
         * null initial values.
         */
        protected String latestVersion = null;
        protected String m_RequiredVersion = null;
        protected String m_UpgradeButtonText = null;
        protected String skipButtonText = null;
        protected String m_PlayStoreUrl = null;

        /**
         * Filled from the android subsection of the oauth section, or from the merged oauth
         * sections.
         */
        protected String m_OAuthConsumerKey = null;
        protected String m_OAuthConsumerSecret = null;
        protected String m_BraintreeKey = null;

        protected String m_ExperienceUrl = null;
        protected String experienceAPIUrl = null;
        protected String m_EventUrl = null;
        protected String m_EventsUrl = null;
        protected String m_LotsUrl = null;
        protected String m_PoiBaseUrl = null;
        protected String m_AppLinkBaseUrl = null;
        protected String m_VenueApiHost = null;
        protected String m_VenueServiceHost = null;
        protected String m_PersonaApiHost = null;

        protected String m_AppetizeAPIKey = null;
        protected String m_AppetizeAPIServer = null;
        protected boolean m_AppetizeIsStaging = false;

        /**
         * Numeric and boolean settings filled by loadData. Most have explicit defaults there; the
         * four HTTP values default to 0.
         */
        protected long m_MeridianSnapToRouteDistance;
        protected int m_MeridianMaximumMapZoomScale;
        protected int m_BeaconThreshold;
        protected double m_SystemThreshold;
        protected int m_BeaconMaxAverageAge;
        protected boolean m_RouteAutoAdvanceEnabled;
        protected int m_UpdateDistance;
        protected int m_CrowsCheckTime;
        protected int m_BackgroundStaleTime;
        protected int m_HttpStale;
        protected int m_HttpStaleInVenue;
        protected int m_HttpTimeout;
        protected int m_HttpTimeoutInVenue;
        protected int m_PayByPhoneDistance;

        /**
         * Poll intervals that default to 60, 4 and 10 when the settings omit them.
         */
        protected long stadiumOrdersOpenedPollInterval;
        protected long stadiumOrdersPendingPollInterval;
        protected long stadiumOrdersSocketPollInterval;

        /**
         * Not serialized; readObject rebuilds it from the stored JSON text. Values are null for
         * entries that are not JSON objects, because loadData fills it with optJSONObject.
         */
        protected transient Map<String, JSONObject> m_ThirdPartyIntegrationsJson;

        protected String m_UIConfigHost;
        protected String m_UIConfigIntro;
        protected String m_UIConfigTickets;
        protected String m_UIConfigPlatform;

        protected String m_ParkingPassPeripheralKey;
        protected String m_ParkingPassCentralKey;
        protected String m_ParkingPassNotifyCharacteristic;
        protected String m_ParkingPassReadCharacteristic;

        /**
         * Null means checkPackageValidForEnvironment accepts any package.
         */
        protected String[] m_ValidPackages = null;
        protected String m_TicketsApplicationId;

        protected String m_VisaCheckoutApiKey;
        protected String m_VisaCheckoutMerchantId;
        protected String m_VisaCheckoutProfileName;

        protected String m_LogeUrl;
        protected String m_LogeCategoryExclude;

        protected String m_GameSummaryAPIVersion;
        protected String m_GameCenterType;	// nfl or nba

        /**
         * Not serialized; readObject rebuilds it from the stored JSON text together with the other
         * fields.
         */
        protected transient JSONArray m_PersonasJSON;

        // org.json is not Serializable: the cache keeps the source text and parses it again.
        private String m_Data;

        /**
         * Keeps the JSON as text before parsing so that serialization can restore it later. Null
         * data leaves every field at its initial value.
         */
        public Environment(String url, String name, JSONObject data) {
            m_Name = name;
            m_Url = url;
            m_Data = (data != null) ? data.toString() : null;

            loadData(data);
        }

        /**
         * defaultReadObject restores the stored fields, including m_Data. loadData then reassigns
         * everything and rebuilds the transient map and array. Because the image host is
         * reassigned from the JSON before the name suffix is added, the suffix is not doubled. A
         * JSONException becomes InvalidObjectException, so deserialization fails rather than
         * yielding a half-built object.
         */
        private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
            in.defaultReadObject();
            try {
                loadData((m_Data != null) ? new JSONObject(m_Data) : null);
            } catch (JSONException e) {
                throw new java.io.InvalidObjectException(e.getMessage());
            }
        }

        /**
         * Reads one of two layouts. With a mobileApps object, it starts from its default section
         * and then merges in the section named after the current organization's product. Without
         * one, it reads the sections straight from the top level. The chosen sections then fill
         * the fields, with defaults for missing keys.
         */
        public void loadData(JSONObject data) {
            JSONObject endpoints = null;
            JSONObject settings = null;
            JSONObject upgrades = null;
            JSONObject oauth = null;
            JSONObject thirdPartyIntegrationsJson = null;
            JSONObject personasJson = null;

            if (data != null) {
                JSONObject mobileApps = data.optJSONObject("mobileApps");
                if (mobileApps != null) {
                    // The default section supplies the base values before any per-product section
                    // is merged in below.
                    JSONObject defc = mobileApps.optJSONObject("default");
                    endpoints = defc.optJSONObject("endpoints");
                    settings = defc.optJSONObject("settings");
                    upgrades = defc.optJSONObject("upgrades");
                    oauth = defc.optJSONObject("oauth");
                    // Only the android subsection of oauth is kept; the other platform entries are
                    // ignored.
                    if (oauth != null)
                        oauth = oauth.optJSONObject("android");
                    thirdPartyIntegrationsJson = defc.optJSONObject("thirdPartyIntegrations");
                    personasJson = defc.optJSONObject("personas");

                    // The product of the current organization picks the override section. When no
                    // section matches that product, only the default values apply.
                    Organization.Organizations organizations = Organization.Organizations.getInstance();
                    String product = null;
                    Organization organization = null;
                    if (organizations != null) {
                        organization = organizations.getOrganization();
                    }
                    if (organization != null) {
                        product = organization.getProduct();
                    }

                    JSONObject org = mobileApps.optJSONObject(product);
                    if (org != null) {
                        // Each of these sections is combined through Utils.JSON.merge with the
                        // matching section from the product block.
                        endpoints = Utils.JSON.merge(endpoints, org.optJSONObject("endpoints"));
                        settings = Utils.JSON.merge(settings, org.optJSONObject("settings"));
                        upgrades = Utils.JSON.merge(upgrades, org.optJSONObject("upgrades"));
                        JSONObject org_oauth = org.optJSONObject("oauth");
                        if (org_oauth != null)
                            oauth = Utils.JSON.merge(oauth, org_oauth.optJSONObject("android"));
                        thirdPartyIntegrationsJson = Utils.JSON.merge(thirdPartyIntegrationsJson, org.optJSONObject("thirdPartyIntegrations"));
                        // Personas are not merged: the product's personas are used only when the
                        // default section has none.
                        if (personasJson == null) {
                            personasJson = org.optJSONObject("personas");
                        }
                    }
                } else {
                    // Flat layout: the sections sit at the top level and no product overlay is
                    // applied.
                    endpoints = data.optJSONObject("endpoints");
                    settings = data.optJSONObject("settings");
                    upgrades = data.optJSONObject("upgrades");
                    oauth = data.optJSONObject("oauth").optJSONObject("android");
                    thirdPartyIntegrationsJson = data.optJSONObject("thirdPartyIntegrations");
                    personasJson = data.optJSONObject("personas");
                }

                m_GameHost = endpoints.optString("gameHost", null);
                m_SportsDataServiceHost = endpoints.optString("sportsDataServiceHost", null);
                m_NotifyHost = endpoints.optString("notifyHost", null);
                m_StadiumHost = endpoints.optString("stadiumApiHost", null);

                // Read through Utils.JSON.optUrl rather than optString, unlike the other hosts.
                m_RuhendrixHost = Utils.JSON.optUrl(endpoints, "ruhendrixApiHost", null);
                m_LoyaltyHost = endpoints.optString("loyaltyApiHost", null);
                m_UserHost = endpoints.optString("userApiHost", null);
                m_UserLocationHost = endpoints.optString("userLocationApiHost", null);
                m_ImageServerHost = endpoints.optString("imageServerHost", null);
                m_esClusterHost = endpoints.optString("esClusterHost", null);
                m_CanopyHost = endpoints.optString("canopyApiHost", null);
                m_SurveyHost = endpoints.optString("surveyApiHost", null);
                fanEngagementHost = endpoints.optString("fanEngagementHost", null);
                m_SecureUserHost = endpoints.optString("secureUserApiHost", null);
                m_SecureAccessHost = endpoints.optString("secureAccessBaseUrl", null);
                m_SecureLoyaltyHost = endpoints.optString("secureLoyaltyApiHost", null);
                securePushItApiHost = endpoints.optString("securePushItApiHost", null);
                m_SecureRuhendrixHost = endpoints.optString("secureRuhendrixApiHost", null);
                m_SplunkHost = endpoints.optString("splunkHost", null);
                m_SplunkPort = endpoints.optInt("splunkPort", -1);

                m_ExperienceUrl = endpoints.optString("experienceUrl", null);
                experienceAPIUrl = endpoints.optString("experienceApiUrl", null);
                m_EventUrl = endpoints.optString("eventUiUrl", null);
                m_EventsUrl = endpoints.optString("eventsUrl", null);
                m_LotsUrl = endpoints.optString("lotsUrl", null);
                m_PoiBaseUrl = endpoints.optString("poiBaseUrl", null);
                // optString without a fallback returns "" for a missing key, so this field and the
                // others read the same way below end up empty rather than null, and callers need
                // to test for emptiness.
                m_AppLinkBaseUrl = endpoints.optString("applinkBaseUrl");
                m_UIConfigHost = endpoints.optString("uiConfigHost");
                m_VenueApiHost = endpoints.optString("venueApiHost", null);
                m_VenueServiceHost = endpoints.optString("venueServiceHost", null);
                m_PersonaApiHost = endpoints.optString("personaServiceHost", null);
                m_LogeUrl = endpoints.optString("logeUrl");
                m_GameSummaryAPIVersion = endpoints.optString("gameSummaryAPIVersion");
                m_GameCenterType = endpoints.optString("gameCenterType");
                // Falls back to an entry whose key is literally "m_UIConfigPlatform" when the
                // android-specific key is missing or empty; if both are missing the field is "".
                m_UIConfigPlatform = endpoints.optString("androidUIConfigPlatform");
                if (TextUtils.isEmpty(m_UIConfigPlatform))
                    m_UIConfigPlatform = endpoints.optString("m_UIConfigPlatform");

                introModeName = settings.optString("introModeName", null);

                // Both codes default to 1 and go through the public setters rather than direct
                // assignment.
                setVenueCode(settings.optInt("venueCode", 1));
                setClientCode(settings.optInt("clientCode", 1));

                // Location and beacon tuning defaults: snap distance 5, maximum zoom 23, beacon
                // threshold -90, system threshold 10.0, average age 4, auto-advance on, update
                // distance 30.
                m_MeridianSnapToRouteDistance = settings.optLong("meridianSnapToRouteDistance", 5);
                m_MeridianMaximumMapZoomScale = settings.optInt("meridianMaximumMapZoomScale", 23);
                m_BeaconThreshold = settings.optInt("beaconThreshold", -90);
                m_SystemThreshold = settings.optDouble("systemThreshold", 10.0);
                m_BeaconMaxAverageAge = settings.optInt("beaconMaxAverageAge", 4);
                m_RouteAutoAdvanceEnabled = settings.optBoolean("routeAutoAdvanceEnabled", true);
                m_UpdateDistance = settings.optInt("updateDistance", 30);
                // The JSON key is crowdCheckTime even though the field is named m_CrowsCheckTime;
                // it defaults to 300.
                m_CrowsCheckTime = settings.optInt("crowdCheckTime", 300);
                // No fallback is given, so optInt returns 0 when any of these four keys is
                // missing.
                m_HttpStale = settings.optInt("httpStale");
                m_HttpStaleInVenue = settings.optInt("httpStaleInVenue");
                m_HttpTimeout = settings.optInt("httpTimeout");
                m_HttpTimeoutInVenue = settings.optInt("httpTimeoutInVenue");

                stadiumOrdersOpenedPollInterval = settings.optLong("stadiumOrdersOpenedPollInterval", 60);
                stadiumOrdersPendingPollInterval = settings.optLong("stadiumOrdersPendingPollInterval", 4);
                stadiumOrdersSocketPollInterval = settings.optLong("stadiumOrdersSocketPollInterval", 10);

                m_UIConfigIntro = settings.optString("uiConfigIntro", null);
                m_UIConfigTickets = settings.optString("uiConfigTickets", null);

                // Read from the backgroundStale key, defaulting to 1800.
                m_BackgroundStaleTime = settings.optInt("backgroundStale", 1800);

                // These four values are "" when missing, not null.
                m_ParkingPassPeripheralKey = settings.optString("parkingPassPeripheralKey");
                m_ParkingPassCentralKey = settings.optString("parkingPassCentralKey");
                m_ParkingPassNotifyCharacteristic = settings.optString("parkingPassNotifyCharacteristic");
                m_ParkingPassReadCharacteristic = settings.optString("parkingPassReadCharacteristic");

                m_TicketsApplicationId = settings.optString("ticketsApplicationId");

                // These three settings use fixed fallback strings and false when their keys are
                // absent.
                m_AppetizeAPIKey = settings.optString("appetizeApiKey", "APPETIZE_API_KEY_PLACEHOLDER");
                m_AppetizeAPIServer = settings.optString("appetizeAndroidSourceServerParam", "sample_client_android");
                m_AppetizeIsStaging = settings.optBoolean("appetizeUseStaging", false);
                // Defaults to -65 when the key is absent.
                m_PayByPhoneDistance = settings.optInt("payByPhoneDistance", -65);

                m_LogeCategoryExclude = settings.optString("logeCategoryExclude");

                // bundleIds may be an array or a single string. Example: ["a.b","c.d"] gives a
                // two-element list, and "a.b" alone gives a one-element list. Any other type, or a
                // missing key, leaves m_ValidPackages unchanged, which is null on a fresh object
                // and so allows every package.
                Object bundleIds = settings.opt("bundleIds");
                if (bundleIds != null) {
                    if (bundleIds instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) bundleIds;
                        m_ValidPackages = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            m_ValidPackages[i] = jsonArray.optString(i);
                        }
                    } else if (bundleIds instanceof String) {
                        m_ValidPackages = new String[1];
                        m_ValidPackages[0] = (String) bundleIds;
                    }
                }

                // The button texts default to "Upgrade" and "Skip" only when an upgrades section
                // exists at all.
                if (upgrades != null) {
                    latestVersion = upgrades.optString("playstoreLatestVersion", null);
                    m_RequiredVersion = upgrades.optString("playstoreRequiredVersion", null);
                    m_UpgradeButtonText = upgrades.optString("playstoreButtonText", "Upgrade");
                    skipButtonText = upgrades.optString("playstoreSkipButtonText", "Skip");
                    m_PlayStoreUrl = upgrades.optString("playstoreUrl", null);
                }

                m_OAuthConsumerKey = oauth.optString("consumerKey");
                m_OAuthConsumerSecret = oauth.optString("consumerSecret");
                // The third oauth field takes its value from the signatureMethod entry, not from a
                // key matching its own name.
                m_BraintreeKey = oauth.optString("signatureMethod");

                // Turns the personas object into an array of its values, keeping only entries that
                // are JSON objects, in the order keys() yields them. Example: {"a":{...},"b":"x"}
                // gives a one-element array. The field is assigned inside the loop, so an empty
                // personas object leaves its previous value in place.
                if (personasJson != null) {
                    JSONArray personasArray = new JSONArray();

                    Iterator<?> iterator = personasJson.keys();
                    try {
                        while (iterator.hasNext()) {
                            String key = ((String) iterator.next());
                            if (personasJson.get(key) instanceof JSONObject) {
                                personasArray.put(personasJson.get(key));
                            }
                            m_PersonasJSON = personasArray;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Copies each top-level entry, such as "default" or a venue name, into the map
                // that getThirdPartyIntegrationConfigs searches. The map is created fresh on every
                // load.
                if (thirdPartyIntegrationsJson != null) {
                    java.util.Iterator<?> keyIterator = thirdPartyIntegrationsJson.keys();
                    m_ThirdPartyIntegrationsJson = new HashMap<>();
                    while (keyIterator.hasNext()) {
                        String key = (String) keyIterator.next();
                        JSONObject thirdPartyConfigs = thirdPartyIntegrationsJson.optJSONObject(key);
                        m_ThirdPartyIntegrationsJson.put(key, thirdPartyConfigs);
                    }
                }


                // Looked up without a venue, so only the default section supplies these three
                // values.
                JSONObject visaCheckoutConfigs = getThirdPartyIntegrationConfigs(THIRD_PARTY_INTEFRATIONS_VISA);
                if (visaCheckoutConfigs != null) {
                    m_VisaCheckoutApiKey = visaCheckoutConfigs.optString("apiKey", null);
                    m_VisaCheckoutMerchantId = visaCheckoutConfigs.optString("merchantId", null);
                    m_VisaCheckoutProfileName = visaCheckoutConfigs.optString("profileName", null);
                }

                // Environments other than production, compared case-insensitively, get their name
                // and an underscore appended to the image host. Example: host "H" and name "dev"
                // give "Hdev_".
                if (m_Name.compareToIgnoreCase("production") != 0 && m_ImageServerHost != null)
                    m_ImageServerHost += m_Name + "_";
            }
        }

        /**
         * Without a venue, the lookup goes straight to the default section.
         */
        protected JSONObject getThirdPartyIntegrationConfigs(String partnerName) {
            return getThirdPartyIntegrationConfigs(partnerName, null);
        }

        /**
         * Looks first in the section named after the venue, then in the default section. Example:
         * venueName "arena1" whose section lacks the partner, or holds it as a non-object, falls
         * through to the default section. The result is null when the map was never built or
         * neither section has an object for the partner.
         */
        protected JSONObject getThirdPartyIntegrationConfigs(String partnerName, String venueName) {
            JSONObject configs = null;
            if (m_ThirdPartyIntegrationsJson != null) {
                if (venueName != null && m_ThirdPartyIntegrationsJson.containsKey(venueName)) {
                    JSONObject venueConfigs = m_ThirdPartyIntegrationsJson.get(venueName);
                    if (venueConfigs != null && venueConfigs.has(partnerName)) {
                        configs = venueConfigs.optJSONObject(partnerName);
                    }
                }

                if (configs == null) {
                    if (m_ThirdPartyIntegrationsJson.containsKey("default")) {
                        JSONObject defaultConfig = m_ThirdPartyIntegrationsJson.get("default");
                        configs = defaultConfig.optJSONObject(partnerName);
                    }
                }
            }
            return configs;
        }

        public String getUrl() {
            return m_Url;
        }

        public String getName() {
            return m_Name;
        }

        public String getGameHost() {
            return m_GameHost;
        }

        public String getSportsDataServiceHost() {
            return m_SportsDataServiceHost;
        }

        public String getNotifyHost() {
            return m_NotifyHost;
        }

        public String getStadiumHost() {
            return m_StadiumHost;
        }

        public String getRuhendrixHost() {
            return m_RuhendrixHost;
        }

        public String getSecureRuhendrixHost() {
            return m_SecureRuhendrixHost;
        }

        public String getLoyaltyHost() {
            return m_LoyaltyHost;
        }

        public String getUserHost() {
            return m_UserHost;
        }

        public String getUserLocationHost() { return m_UserLocationHost; }

        public String getImageServerHost() {
            return m_ImageServerHost;
        }

        public String getESClusterHost() {
            return m_esClusterHost;
        }

        public String getCanopyHost() {
            return m_CanopyHost;
        }

        public String getIntroModeName() {
            return introModeName; }

        public String getSurveyHost() {
            return m_SurveyHost;
        }

        public String getFanEngagementHost() {
            return fanEngagementHost;
        }

        public String getSecureUserHost() {
            return m_SecureUserHost;
        }

        public String getSecureAccessHost() {
            return m_SecureAccessHost;
        }

        public String getSecureLoyaltyHost() {
            return m_SecureLoyaltyHost;
        }

        public String getSecurePushItApiHost() {
            return securePushItApiHost;
        }

        public String getSplunkHost() {
            return m_SplunkHost;
        }

        public int getSplunkPort() {
            return m_SplunkPort;
        }

        public int getVenueCode() {
            return m_VenueCode;
        }

        public void setVenueCode(int venueCode) {
            m_VenueCode = venueCode;
        }

        public int getClientCode() {
            return m_ClientCode;
        }

        public void setClientCode(int clientCode) {
            m_ClientCode = clientCode;
        }

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getRequiredVersion() {
            return m_RequiredVersion;
        }

        public String getUpgrateButtonText() {
            return m_UpgradeButtonText;
        }

        public String getSkipButtonText() {
            return skipButtonText;
        }

        public String getPlayStoreUrl() {
            return m_PlayStoreUrl;
        }

        public String getExperienceUrl() {
            return m_ExperienceUrl;
        }

        public String getExperienceAPIUrl() {
            return experienceAPIUrl;
        }

        public String getEventUrl() {
            return m_EventUrl;
        }

        public String getEventsUrl() {
            return m_EventsUrl;
        }

        public String getLotsUrl() {
            return m_LotsUrl;
        }

        public String getPoiBaseUrl() {
            return m_PoiBaseUrl;
        }

        public String getApplinkBaseUrl() {
            return m_AppLinkBaseUrl;
        }

        public long getMeridianSnapToRouteDistance() {
            return m_MeridianSnapToRouteDistance;
        }

        public int getMeridianMaximumMapZoomScale() {
            return m_MeridianMaximumMapZoomScale;
        }

        public int getBeaconThreshold() {
            return m_BeaconThreshold;
        }

        public double getSystemThreshold() {
            return m_SystemThreshold;
        }

        public int getBeaconMaxAverageAge() {
            return m_BeaconMaxAverageAge;
        }

        public boolean isRouteAutoAdvanceEnabled() {
            return m_RouteAutoAdvanceEnabled;
        }

        public int getUpdateDistance() {
            return m_UpdateDistance;
        }

        public int getCrowsCheckTime() {
            return m_CrowsCheckTime;
        }

        public int getBackgroundStaleTime() {
            return m_BackgroundStaleTime;
        }

        public int getHttpStale() {
            return m_HttpStale;
        }

        public int getHttpStaleInVenue() {
            return m_HttpStaleInVenue;
        }

        public int getHttpTimeout() {
            return m_HttpTimeout;
        }

        public int getHttpTimeoutInVenue() {
            return m_HttpTimeoutInVenue;
        }

        public long getStadiumOrdersOpenedPollInterval() {
            return stadiumOrdersOpenedPollInterval;
        }

        public long getStadiumOrdersPendingPollInterval() {
            return stadiumOrdersPendingPollInterval;
        }

        public long getStadiumOrdersSocketPollInterval() {
            return stadiumOrdersSocketPollInterval;
        }

        public String getOAuthConsumerKey() {
            return m_OAuthConsumerKey;
        }

        public String getOAuthConsumerSecret() {
            return m_OAuthConsumerSecret;
        }

        public String getBraintreeKey() {
            return m_BraintreeKey;
        }

        public String getUIConfigHost() {
            return m_UIConfigHost;
        }

        public String getUIConfigIntro() {
            return m_UIConfigIntro;
        }

        public String getUIConfigTickets() {
            return m_UIConfigTickets;
        }

        public String getVenueApiHost() {
            return m_VenueApiHost;
        }

        public String getVenueServiceHost() { return m_VenueServiceHost; }

        public String getPersonasServiceHost() { return m_PersonaApiHost; }

        public String getAppetizeAPIKey() {
            return m_AppetizeAPIKey;
        }

        public String getAppetizeAPIServer() {
            return m_AppetizeAPIServer;
        }

        public boolean getAppetizeIsStaging() {
            return m_AppetizeIsStaging;
        }

        public int getPayByPhoneDistance() {
            return m_PayByPhoneDistance;
        }

        public String getVisaCheckoutApiKey() {
            return m_VisaCheckoutApiKey;
        }

        public String getVisaCheckoutMerchantId() {
            return m_VisaCheckoutMerchantId;
        }

        public String getVisaCheckoutProfileName() {
            return m_VisaCheckoutProfileName;
        }

        public String getParkingPassPeripheralKey() {
            return m_ParkingPassPeripheralKey;
        }

        public String getParkingPassCentralKey() {
            return m_ParkingPassCentralKey;
        }

        public String getTicketsApplicationId() {
            return m_TicketsApplicationId;
        }

        public String getLogeUrl() {
            return m_LogeUrl;
        }

        public String getLogeCategoryExclude() {
            return m_LogeCategoryExclude;
        }

        public String getGameSummaryAPIVersion() {
            return m_GameSummaryAPIVersion;
        }

        public String getGameCenterType() {
            return m_GameCenterType;
        }

        public JSONArray getPersonasJSON() {
            return m_PersonasJSON;
        }

        /**
         * True when a game host is set and the game center type is blank or "nfl", ignoring case.
         * A missing type reads as "" and counts as allowed, while "NBA" gives false.
         */
        public boolean canGameHostApi() {
            return Utils.Str.isNotEmpty(getGameHost()) && (getGameCenterType() == null || getGameCenterType().isEmpty() || "nfl".equalsIgnoreCase(getGameCenterType()));
        }

        /**
         * True only for "nba", ignoring case; a missing type reads as "" and gives false.
         */
        public boolean canSportsDataHostApi() {
            return "nba".equalsIgnoreCase(getGameCenterType());
        }

        /**
         * A null list accepts every package. Otherwise the name must match one entry ignoring
         * case, so an empty list or a null packageName gives false.
         */
        public boolean checkPackageValidForEnvironment(String packageName) {
            if (m_ValidPackages != null) {
                for (String validPackage : m_ValidPackages) {
                    if (validPackage.equalsIgnoreCase(packageName)) {
                        return true;
                    }
                }
            } else {
                return true;
            }

            return false;
        }

        /**
         * True only when the environment name equals "dev" ignoring case, so "Dev" also qualifies.
         */
        public boolean isDev() {
            String name = getName();
            return !name.isEmpty() && name.equalsIgnoreCase("dev");
        }

        /**
         * Returns the partner config for the venue, or the default one when the venue has none;
         * null when neither section has it.
         */
        public LiveSafeConfig getLiveSafeConfig(String venueName) {
            JSONObject configs = getThirdPartyIntegrationConfigs(THIRD_PARTY_INTEFRATIONS_LIVESAFE, venueName);
            return (configs == null) ? null : LiveSafeConfig.fromJson(configs);
        }

        public TicketmasterConfig getTicketmasterConfig(String venueName) {
            JSONObject configs = getThirdPartyIntegrationConfigs(THIRD_PARTY_INTEFRATIONS_TICKETMASTER, venueName);
            return (configs == null) ? null : TicketmasterConfig.fromJson(configs);
        }

        /**
         * Both of these configs come from the default section only, since no venue is passed.
         */
        public ExperienceConfig getExperienceConfig() {
            JSONObject configs = getThirdPartyIntegrationConfigs(THIRD_PARTY_INTEFRATIONS_EXPERIENCE);
            return (configs == null) ? null : ExperienceConfig.fromJson(configs);
        }

        public LocalyticsConfig getLocalyticsConfig() {
            JSONObject configs = getThirdPartyIntegrationConfigs(THIRD_PARTY_INTEFRATIONS_LOCALYTICS);
            return (configs == null) ? null : LocalyticsConfig.fromJson(configs);
        }

        /**
         * Reads teamShortId from the sportsData entry of the default section; null when either is
         * missing.
         */
        public String getTeamShortId() {
            String teamShortId = null;
            JSONObject configs = getSportsDataConfig();
            if (configs != null) {
                teamShortId = Utils.JSON.optString(configs, "teamShortId", null);
            }
            return teamShortId;
        }

        public String getMeridianMapKey() {
            return getMeridianMapKey(null);
        }

        public String getMeridianMapKey(String venueName) {
            return getMeridianKey(venueName, "mapKey");
        }

        public String getMeridianAppKey() {
            return getMeridianAppKey(null);
        }

        public String getMeridianAppKey(String venueName) {
            return getMeridianKey(venueName, "appKey");
        }

        /**
         * Returns null when neither the venue nor the default section has the partner. It returns
         * "" when the partner exists but lacks the requested key, because optString is used
         * without a fallback.
         */
        private String getMeridianKey(String venueName, String key) {
            JSONObject keys = getThirdPartyIntegrationConfigs(THIRD_PARTY_INTEFRATIONS_MERIDIAN, venueName);
            return (keys == null) ? null : keys.optString(key);
        }

        /**
         * Each of these five getters reads one key from the skidata entry of the default section,
         * giving "" for a missing key.
         */
        public String getSkiDataHost() {
            return getThirdPartyIntegrationConfigs("skidata", null).optString("skiDataHost");
        }

        public String getSkiDataUser() {
            return getThirdPartyIntegrationConfigs("skidata", null).optString("skiDataUser");
        }

        public String getSkiDataPassword() {
            return getThirdPartyIntegrationConfigs("skidata", null).optString("skiDataPassword");
        }

        public String getSkiDataAutoLoginUrl() {
            return getThirdPartyIntegrationConfigs("skidata", null).optString("skiDataAutoLoginBaseUrl");
        }

        public String getSkiDataAutoLoginSecretKey() {
            return getThirdPartyIntegrationConfigs("skidata", null).optString("skiDataAutoLoginSecretKey");
        }

        private JSONObject getSportsDataConfig() {
            return getThirdPartyIntegrationConfigs("sportsData");
        }

        public String getUIConfigPlatform() { return m_UIConfigPlatform; }


        /**
         * Holds the app key from the android subsection of the partner config.
         */
        public static class LocalyticsConfig implements Serializable {
            private String appKey = null;

            public String getAppKey() {
                return appKey;
            }

            public void setAppKey(String appKey) {
                this.appKey = appKey;
            }


            /**
             * Returns null for null input. For any other input it returns an object, whose app key
             * stays null when there is no android subsection.
             */
            public static LocalyticsConfig fromJson(JSONObject localyticsConfig) {
                LocalyticsConfig ret = null;
                if (localyticsConfig != null) {
                    ret = new LocalyticsConfig();
                    JSONObject jsonObject = localyticsConfig.optJSONObject("android");
                    if (jsonObject != null) {
                        ret.setAppKey(jsonObject.optString("appKey"));
                    }
                }
                return ret;
            }
        }


        public static class ExperienceConfig implements Serializable {
            private String apiKey;
            private String appId;
            private String appName;
            private String appSource;
            private String subdomain;

            private String ssoSigningKey;
            private boolean canEditProfile;

            public String getApiKey() {
                return apiKey;
            }

            public void setApiKey(String apiKey) {
                this.apiKey = apiKey;
            }

            public String getAppId() {
                return appId;
            }

            public void setAppId(String appId) {
                this.appId = appId;
            }

            public String getAppName() {
                return appName;
            }

            public void setAppName(String appName) {
                this.appName = appName;
            }

            public String getAppSource() {
                return appSource;
            }

            public void setAppSource(String appSource) {
                this.appSource = appSource;
            }

            public String getSubdomain() {
                return subdomain;
            }

            public void setSubdomain(String subdomain) {
                this.subdomain = subdomain;
            }

            public String getSsoSigningKey() {
                return ssoSigningKey;
            }

            public void setSsoSigningKey(String ssoSigningKey) {
                this.ssoSigningKey = ssoSigningKey;
            }

            public void setCanEditProfile(boolean canEditProfile) {
                this.canEditProfile = canEditProfile;
            }

            public boolean getCanEditProfile() {
                return canEditProfile;
            }

            /**
             * Returns null for null input. Missing string keys become "", the subdomain comes from
             * the camel-cased "subDomain" key, and canEditProfile defaults to true.
             */
            public static ExperienceConfig fromJson(JSONObject experienceConfigJson) {
                ExperienceConfig ret = null;
                if (experienceConfigJson != null) {
                    ret = new ExperienceConfig();
                    ret.setAppId(experienceConfigJson.optString("appId"));
                    ret.setAppName(experienceConfigJson.optString("appName"));
                    ret.setAppSource(experienceConfigJson.optString("appSource"));
                    ret.setSubdomain(experienceConfigJson.optString("subDomain"));
                    ret.setApiKey(experienceConfigJson.optString("apiKey"));
                    ret.setSsoSigningKey(experienceConfigJson.optString("ssoSigningKey"));
                    ret.setCanEditProfile(experienceConfigJson.optBoolean("canEditProfile", true));
                }
                return ret;
            }
        }

        /**
         * The apiKey field is filled from the accessKey entry, and the two colors come from the
         * background and foreground entries.
         */
        public static class LiveSafeConfig implements Serializable {
            static final String ACCESS_KEY_JSON_KEY = "accessKey";
            static final String SECRET_KEY_JSON_KEY = "secretKey";
            static final String ORD_ID_JSON_KEY = "orgId";
            static final String BACKGROUND_JSON_KEY = "backgroundColor";
            static final String FOREGROUND_COLOR_JSON_KEY = "foregroundColor";

            private String apiKey;

            private String secretKey;

            private int primaryColor;

            private int secondaryColor;

            private int orgId;

            public String getApiKey() {
                return apiKey;
            }

            void setApiKey(String apiKey) {
                this.apiKey = apiKey;
            }

            public String getSecretKey() {
                return secretKey;
            }

            void setSecretKey(String secretKey) {
                this.secretKey = secretKey;
            }

            public int getPrimaryColor() {
                return primaryColor;
            }

            void setPrimaryColor(int primaryColor) {
                this.primaryColor = primaryColor;
            }

            public int getSecondaryColor() {
                return secondaryColor;
            }

            void setSecondaryColor(int secondaryColor) {
                this.secondaryColor = secondaryColor;
            }

            public int getOrgId() {
                return orgId;
            }

            void setOrgId(int orgId) {
                this.orgId = orgId;
            }

            static LiveSafeConfig fromJson(JSONObject liveSafeConfigJson) {
                LiveSafeConfig ret = null;
                if (liveSafeConfigJson != null) {
                    ret = new LiveSafeConfig();
                    ret.setApiKey(liveSafeConfigJson.optString(ACCESS_KEY_JSON_KEY));
                    ret.setSecretKey(liveSafeConfigJson.optString(SECRET_KEY_JSON_KEY));
                    ret.setOrgId(liveSafeConfigJson.optInt(ORD_ID_JSON_KEY));
                    // Primary takes the background color and secondary the foreground color,
                    // defaulting to black and white. Color.parseColor throws
                    // IllegalArgumentException for strings it cannot parse, and nothing here
                    // catches it.
                    ret.setPrimaryColor(Color.parseColor(liveSafeConfigJson.optString(BACKGROUND_JSON_KEY, "#000000")));
                    ret.setSecondaryColor(Color.parseColor(liveSafeConfigJson.optString(FOREGROUND_COLOR_JSON_KEY, "#ffffff")));
                }
                return ret;
            }
        }

        public static class TicketmasterConfig implements Serializable {
            private static final String ARCHTICS_KEY = "archtics";
            private static final String HOST_KEY = "host";
            private static final String DEFAULT_KEY = "default";
            private String apiKey;
            private String apiUrl;
            private String helpPageUrl;
            private String xclient;
            private String teamName;
            private String accountName;
            private JSONObject tmV3Config;

            public String getApiUrl() {
                return apiUrl;
            }

            /**
             * Appends "api/v1" with no separator: "base/" becomes "base/api/v1", "base" becomes
             * "baseapi/v1", and a missing apiUrl ("" from optString) becomes "api/v1".
             */
            public void setApiUrl(String apiUrl) {
                this.apiUrl = apiUrl + "api/v1";
            }

            public String getXClient() {
                return xclient;
            }

            public void setXClient(String xclient) {
                this.xclient = xclient;
            }

            public String getApiKey() {
                return apiKey;
            }

            public void setApiKey(String apiKey) {
                this.apiKey = apiKey;
            }

            public String getHelpPageUrl() {
                return helpPageUrl;
            }

            public void setHelpPageUrl(String helpPageUrl) {
                this.helpPageUrl = helpPageUrl;
            }

            public String getTeamName() {
                return teamName;
            }

            public void setTeamName(String teamName) {
                this.teamName = teamName;
            }

            public String getAccountName() {
                return accountName;
            }

            public void setAccountName(String accountName) {
                this.accountName = accountName;
            }

            public JSONObject getTmV3Config() {
                return tmV3Config;
            }

            public void setTmV3Config(JSONObject tmV3Config) {
                this.tmV3Config = tmV3Config;
            }

            /**
             * Prefers androidApiKey, using the null fallback to detect its absence, over apiKey.
             * accountName comes from parentAppName and teamName from organizationName, and the v3
             * section may be null.
             */
            public static TicketmasterConfig fromJson(JSONObject tmConfigJson) {
                TicketmasterConfig ret = new TicketmasterConfig();
                String apiKey = tmConfigJson.optString("androidApiKey", null);
                if (apiKey == null) {
                    apiKey = tmConfigJson.optString("apiKey");
                }
                ret.setApiKey(apiKey);
                ret.setApiUrl(tmConfigJson.optString("apiUrl"));
                ret.setHelpPageUrl(tmConfigJson.optString("helpPageUrl"));
                ret.setXClient(tmConfigJson.optString("xclient"));
                ret.setAccountName(tmConfigJson.optString("parentAppName"));
                ret.setTeamName(tmConfigJson.optString("organizationName"));
                ret.setTmV3Config(tmConfigJson.optJSONObject("v3"));
                return ret;
            }

            /**
             * Returns null when there is no v3 section. Otherwise it returns an object with up to
             * two keys, archtics and host, each holding the default v3 values combined with that
             * section and reduced to android values.
             */
            public JSONObject getFlattenV3Config() {
                JSONObject flattenV3Config = null;

                if (getTmV3Config() != null) {
                    flattenV3Config = new JSONObject();
                    put(ARCHTICS_KEY, flattenV3Config);
                    put(HOST_KEY, flattenV3Config);
                }
                return flattenV3Config;
            }

            // Merges the default v3 config with the given section and keeps only the Android values.
            private void put(String key, JSONObject destination) {
                try {
                    JSONObject root = getTmV3Config().optJSONObject(DEFAULT_KEY);
                    root = Utils.JSON.merge(root, getTmV3Config().optJSONObject(key));
                    // When the merge yields null, the key is simply left out of the destination.
                    if (root != null) {
                        JSONObject flat = new JSONObject();
                        java.util.Iterator<String> keyIterator = root.keys();
                        while (keyIterator.hasNext()) {
                            String k = keyIterator.next();
                            // String values are kept as they are, and object values are replaced
                            // by their android entry. Other types make getAndroidValue return
                            // null, so the raw value is stored. Example:
                            // {"url":{"android":"a","ios":"b"},"n":5} becomes {"url":"a","n":5}.
                            // An object without an android entry yields "".
                            String value = getAndroidValue(k, root);
                            flat.put(k, (value != null) ? value : root.opt(k));
                        }
                        destination.put(key, flat);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private String getAndroidValue(String key, JSONObject root) {
                String ret = null;
                if (!Utils.Str.isEmpty(key) && root != null) {
                    final Object value = root.opt(key);
                    if (value == null) {
                        ret = null;
                    } else if (value instanceof String) {
                        ret = (String) value;
                    } else if (value instanceof JSONObject) {
                        JSONObject jsonValue = (JSONObject) value;
                        ret = jsonValue.optString("android");
                    }
                }
                return ret;
            }
        }

    }

    /**
     * All three inputs must be non-null and non-empty before storage or network loading is
     * attempted.
     */
    public boolean canLoad() { return m_EnvironmentName != null && m_EnvironmentName.length() > 0 && m_EnvironmentUrl != null && m_EnvironmentUrl.length() > 0 && m_KeysValue != null && m_KeysValue.length() > 0; }

    public Environment getEnvironment() {
        return m_Environment;
    }

    // Members
    private String m_EnvironmentName;
    /**
     * URL the request is sent to, and the value cached environments must match.
     */
    private String m_EnvironmentUrl;
    /**
     * Key material passed to the request, from which decode derives the decryption key.
     */
    private String m_KeysValue;

    /**
     * Non-null exactly while a request is in flight. load() uses it to avoid queuing a second
     * request, and updateStatus uses it to report status 2.
     */
    private com.android.volley.Request<Environment> m_EnvironmentRequest = null;
    private Environment m_Environment = null;

    // Overrides
    @Override public void initFromStorage() {
        super.initFromStorage();

        // Skips storage when the inputs are incomplete or an earlier call already succeeded.
        // Success means a cached environment survived the URL check.
        if (canLoad()) {
            if (!m_StorageSucceeded) {
                loadFromStorage();
                m_StorageSucceeded = m_Environment != null;
            }
        }
    }

    @Override public void initOnline(boolean online) {
        super.initOnline(online);

        if (canLoad()) {
            // The codes this class sets are 2, 3 and 4, so a status above 1 skips the automatic
            // load when going online, even after a failure (4).
            if (online && this.getStatus() <= 1) {
                load();
            }
        }
    }

    @Override public void refresh() {
        super.refresh();
        // load() does nothing while a request is already pending, so repeated refreshes do not
        // stack requests.
        load();
    }

    @Override public void clear() {
        super.clear();

        // Volley does not deliver responses for cancelled requests, so the listener will not reset
        // this field and it has to be nulled here.
        if (m_EnvironmentRequest != null) {
            m_EnvironmentRequest.cancel();
            m_EnvironmentRequest = null;
        }

        // Unlike reload(), clear() also drops the current environment.
        m_Environment = null;
    }

    @Override public void reload() {
        super.reload();

        // Cancels the pending request but keeps the current environment.
        if (m_EnvironmentRequest != null) {
            m_EnvironmentRequest.cancel();
            m_EnvironmentRequest = null;
        }
    }

    // Internal
    private void loadFromStorage() {
        Storage storage = Storage.getInstance();
        Object env = storage.getData(Storage.DataType.ENVIRONMENT);
        if (env != null) {
            // Assumes storage holds an Environment under this data type; a cached copy fetched
            // from a different URL is discarded.
            m_Environment = (Environment)env;
            if (m_Environment != null && !m_Environment.getUrl().equals(m_EnvironmentUrl))
                m_Environment = null;

            // Only notifies when an environment remains after the URL check.
            constructEnvironment();
        }
    }

    public void load() {
        // Does nothing offline or while canLoad is false; the status is left unchanged in that
        // case.
        if (Connectivity.getInstance().isOnline() && canLoad()) {
            if (m_EnvironmentRequest == null) {
                Requests requests = Requests.getInstance();
                Environment.Request request = new Environment.Request(
                        m_EnvironmentUrl,
                        m_EnvironmentName,
                        m_KeysValue,
                        null,
                        new Response.Listener<Environment>() {
                            @Override public void onResponse(Environment newEnvironment) {
                                // Cleared first so that updateStatus below does not report the
                                // finished request as still pending.
                                m_EnvironmentRequest = null;
                                if (newEnvironment != null) {
                                    // Only go forward if we're valid.
                                    if (newEnvironment.checkPackageValidForEnvironment(getContext().getPackageName())) {
                                        m_Environment = newEnvironment;
                                        // Stored before the event is posted, so the next
                                        // initFromStorage can restore this copy.
                                        Storage.getInstance().setData(Storage.DataType.ENVIRONMENT, m_Environment);
                                        EventBus.getDefault().post(new EnvironmentLoaded(m_Environment));
                                    }
                                }

                                // The field can be non-null again if something reacting to the
                                // posted event started a new load; in that case notification and
                                // status are left to that newer request.
                                if (m_EnvironmentRequest == null) {
                                    constructEnvironment();
                                    updateStatus();
                                }
                            }
                        }
                );

                // Set before queuing so that any call to load() from here on sees a pending
                // request.
                m_EnvironmentRequest = request;
                requests.getQueue().add(request);
            }
            // Reports 2 right after queuing, or reflects the current state if a request was
            // already pending.
            updateStatus();
        }
    }

    /**
     * Passes the client code to other modules. It runs after a storage restore and after every
     * completed request, and does nothing when no environment is held.
     */
    private void constructEnvironment() {
        if (m_Environment != null) {
            MessageDispatcher.getInstance().notifyModuleForEvent("set_analytics_client_code", m_Environment.getClientCode());
        }
    }

    /**
     * Status 2 means a request is pending, 3 means an environment is available, 4 means neither.
     * Example: a failed request while a cached environment is held still gives 3.
     */
    private void updateStatus() {
        if (m_EnvironmentRequest != null)
            setStatus(2);
        else if (m_Environment != null)
            setStatus(3);
        else
            setStatus(4);
    }
}
