/*
 * Keeps the device user as a singleton. initFromStorage reads the profile and saved card from
 * Storage, and initOnline then chooses between checking a stored token with loadProfile and
 * signing up. Only one request is tracked, in m_Request, and clear and reload cancel it.
 * Credentials live in Settings and feed getUserAuthProvider, which WebSocketActivity also uses to
 * sign its handshake. ProfileInfo wraps a JSON object with null-aware accessors, while CreditCard
 * and LoyaltyData copy their fields from JSON once.
 */
package com.cynetor.vncoredata.data;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.OAuth;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.CyneTorLog;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device user. Signs the device up with the environment's OAuth consumer key and secret
 * (POST {secureUserApiHost}api/devices.json) and keeps the token it gets in Settings. A stored token
 * is checked by loading the profile, as a new one is; a refused token is dropped and the device signs up again.
 * Status 3 when signed in, 4 when refused or unreachable.
 */
public class User extends DataActivity {

    /**
     * These methods are found by name through getListenerClass. Renaming one turns notifications
     * of that name into a logged warning only.
     */
    public static class Listener extends DataActivity.Listener {
        public void onProfileInfoChanged() {
        }

        public void onProfilePictureChanged() {
        }

        public void onCreditCardChanged() {
        }
    }

    public static class ProfileInfo {
        private final JSONObject m_Data;

        public ProfileInfo() {
            this(null);
        }

        public ProfileInfo(JSONObject data) {
            // A null argument gives an empty object, so the accessors never see null data.
            m_Data = (data != null) ? data : new JSONObject();
        }

        /**
         * Unlike the constructor, a null argument yields null, which lets setProfileInfo clear the
         * profile.
         */
        public static ProfileInfo create(JSONObject data) {
            return (data != null) ? new ProfileInfo(data) : null;
        }

        public JSONObject toJSON() {
            try {
                // Round-trips through text to return a copy, so callers can edit the result
                // without changing this profile.
                return new JSONObject(m_Data.toString());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private String get(String key) {
            // A JSON null reads as Java null rather than the text "null", and a missing key also
            // gives null.
            return m_Data.isNull(key) ? null : m_Data.optString(key, null);
        }

        private String getAddress(String key) {
            JSONObject address = m_Data.optJSONObject("address");
            // Address fields sit in a nested address object. Without that object, every address
            // getter returns null.
            return (address == null || address.isNull(key)) ? null : address.optString(key, null);
        }

        private void set(String key, String value) {
            try {
                m_Data.put(key, value);
            } catch (JSONException e) {
                // key is never null
            }
        }

        private void setAddress(String key, String value) {
            try {
                JSONObject address = m_Data.optJSONObject("address");
                // The nested object is created on the first write. Setting the city on an empty
                // profile therefore gives an address object holding only city.
                if (address == null) {
                    address = new JSONObject();
                    m_Data.put("address", address);
                }
                address.put(key, value);
            } catch (JSONException e) {
                // key is never null
            }
        }

        public String getName() {
            String name = get("name");
            if (name == null) {
                String first = getFirst();
                String last = getLast();
                // Falls back to the first and last names. First A and last B give "A B", only one
                // of them gives that one, and neither gives null.
                name = (first == null) ? last : (last == null) ? first : first + " " + last;
            }
            return name;
        }

        public String getFirst() { return get("first_name"); }
        public void setFirst(String value) { set("first_name", value); }
        public String getLast() { return get("last_name"); }
        public void setLast(String value) { set("last_name", value); }
        public String getEmail() { return get("email"); }
        public void setEmail(String value) { set("email", value); }
        public String getPhone() { return get("phone_number"); }
        public void setPhone(String value) { set("phone_number", value); }
        public String getGender() { return get("gender"); }
        public void setGender(String value) { set("gender", value); }
        public String getStreet() { return getAddress("street"); }
        public void setStreet(String value) { setAddress("street", value); }
        public String getStreet2() { return getAddress("street2"); }
        public void setStreet2(String value) { setAddress("street2", value); }
        public String getCity() { return getAddress("city"); }
        public void setCity(String value) { setAddress("city", value); }
        public String getState() { return getAddress("state"); }
        public void setState(String value) { setAddress("state", value); }
        public String getZip() { return getAddress("zip_code"); }
        public void setZip(String value) { setAddress("zip_code", value); }
        public String getCountry() { return getAddress("country"); }
        /**
         * A missing flag reads as false.
         */
        public boolean getHasPreferredCC() { return m_Data.optBoolean("has_preferred_cc", false); }
    }

    public static class CreditCard {
        private final String m_CardType;
        private final String m_LastFour;

        CreditCard(JSONObject data) {
            // Missing fields become empty strings, so toString never prints null. Type X with last
            // four 1234 gives "X 1234", or "X/1234" with separator "/".
            m_CardType = data.optString("card_type", "");
            m_LastFour = data.optString("last_four", "");
        }

        public String getCardType() { return m_CardType; }

        public String getLastFour() { return m_LastFour; }

        @Override
        public String toString() {
            return toString(" ");
        }

        public String toString(String separator) {
            return m_CardType + separator + m_LastFour;
        }
    }

    public static class LoyaltyData {
        private final int m_TotalYards;

        LoyaltyData(JSONObject data) {
            // A missing total reads as 0.
            m_TotalYards = data.optInt("total_yards");
        }

        public int getTotalYards() { return m_TotalYards; }
    }

    /**
     * Replaced by each initInstance call. getInstance returns null until the first such call.
     */
    protected static User g_Instance = null;

    private ProfileInfo m_ProfileInfo = null;
    private CreditCard m_CreditCard = null;
    /**
     * The single pending profile or sign-up request. Its response handler resets it to null, and
     * clear and reload cancel it.
     */
    private Http.JsonRequest m_Request = null;

    public static User initInstance(Application context) {
        g_Instance = new User(context);
        return g_Instance;
    }

    public static User getInstance() {
        return g_Instance;
    }

    protected User(Application context) {
        super(context);
    }

    @Override
    protected Class<Listener> getListenerClass() {
        return Listener.class;
    }

    private static Environments.Environment environment() {
        return (Environments.getInstance() != null) ? Environments.getInstance().getEnvironment() : null;
    }

    public OAuth getAppAuthProvider() {
        Environments.Environment env = environment();
        // App-level signing carries no token or secret. It is used for the sign-up call, before
        // the device has a token of its own.
        return (env != null) ? new OAuth(env.getOAuthConsumerKey(), env.getOAuthConsumerSecret(), null, null) : null;
    }

    public OAuth getUserAuthProvider() {
        Environments.Environment env = environment();
        String token = Settings.getInstance().getUserToken();
        // With no environment or no stored token there is no user signing, and the callers shown
        // then skip or fail their request.
        if (env == null || token == null) {
            return null;
        }
        return new OAuth(env.getOAuthConsumerKey(), env.getOAuthConsumerSecret(), token, Settings.getInstance().getUserSecret());
    }

    public String getUserUUID() {
        return Settings.getInstance().getUserUUID();
    }

    public String getExternalSecretId() {
        return Settings.getInstance().getExternalSecretId();
    }

    public String getGCMRegId() {
        return Settings.getInstance().getGCMRegId();
    }

    private String userUrl(String suffix) {
        Environments.Environment env = environment();
        String uuid = getUserUUID();
        // Every user URL needs the secure host and a stored user UUID, so all of them are null
        // before sign-up. Example: host H, uuid U and suffix .json give H followed by
        // api/users/U.json.
        if (env == null || env.getSecureUserHost() == null || uuid == null) {
            return null;
        }
        return env.getSecureUserHost() + "api/users/" + uuid + suffix;
    }

    public String getRetrieveUrl() {
        return userUrl(".json");
    }

    public String getUpdateUrl() {
        return userUrl(".json");
    }

    public String getReportSeatUrl() {
        return userUrl("/seat.json");
    }

    public String getAttendUrl() {
        return userUrl("/attend.json");
    }

    public ProfileInfo getProfileInfo() {
        return m_ProfileInfo;
    }

    public void setProfileInfo(ProfileInfo profileInfo) {
        m_ProfileInfo = profileInfo;
        // Persists the profile as JSON text, or stores null when the profile is null, before
        // listeners hear of the change.
        Storage.getInstance().setData(Storage.DataType.USER_PROFILE_INFO,
                (profileInfo != null) ? profileInfo.toJSON().toString() : null);
        notifyListeners("onProfileInfoChanged");
    }

    public CreditCard getCreditCard() {
        return m_CreditCard;
    }

    public void forgetCreditCard() {
        m_CreditCard = null;
        Storage.getInstance().setData(Storage.DataType.USER_CREDIT_CARD, null);
        notifyListeners("onCreditCardChanged");
    }

    public void notifyUserChanged() {
        notifyListeners("onProfileInfoChanged");
    }

    public void notifyProfilePictureChanged() {
        notifyListeners("onProfilePictureChanged");
    }

    /**
     * Sends the picture as a Base64 JPEG; listeners hear of it once the server took it.
     */
    public void uploadUpdatedProfileImage(Bitmap bitmap) {
        String url = userUrl("/avatar.json");
        OAuth auth = getUserAuthProvider();
        // Without a URL, a user token or a picture, this returns without notifying anyone.
        if (url == null || auth == null || bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90, on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JSONObject body = new JSONObject();
        try {
            body.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            return;
        }
        Requests.getInstance().getQueue().add(new Http.JsonRequest(Request.Method.POST, url, body.toString(), auth,
                new Response.Listener<Http.ObjectQueryResponse>() {
                    @Override
                    public void onResponse(Http.ObjectQueryResponse response) {
                        // Any 2xx code counts as accepted. Other answers notify no one.
                        if (response.getResponseCode() / 100 == 2) {
                            notifyProfilePictureChanged();
                        }
                    }
                }));
    }

    @Override
    public void initFromStorage() {
        super.initFromStorage();
        Object profile = Storage.getInstance().getData(Storage.DataType.USER_PROFILE_INFO);
        Object card = Storage.getInstance().getData(Storage.DataType.USER_CREDIT_CARD);
        try {
            // Only string values are parsed, and any other stored value leaves the field
            // unchanged. Both parses share one try block, so an unreadable profile also skips the
            // card.
            if (profile instanceof String) {
                m_ProfileInfo = new ProfileInfo(new JSONObject((String) profile));
            }
            if (card instanceof String) {
                m_CreditCard = new CreditCard(new JSONObject((String) card));
            }
        } catch (JSONException e) {
            CyneTorLog.w(this, "Stored user data unreadable");
        }
        // Storage counts as loaded only when a user token is stored, whatever the profile or card
        // hold.
        m_StorageSucceeded = Settings.getInstance().getUserToken() != null;
        // Status 1 is set only from 0, so a later call cannot undo a load that is already under
        // way or finished.
        if (m_StorageSucceeded && getStatus() == 0) {
            setStatus(1);
        }
    }

    /**
     * Runs once per start: later calls while loading, signed in or failed do nothing.
     */
    @Override
    public void initOnline(boolean online) {
        super.initOnline(online);
        // Without an environment the status is left as it is, so a later call can still start.
        if (getStatus() > 1 || environment() == null) {
            return;
        }
        if (!online) {
            // Offline, a stored token alone counts as signed in (3). Without one the status is
            // failed (4), and it stays that way until clear or reload resets it.
            setStatus(Settings.getInstance().getUserToken() != null ? 3 : 4);
        } else if (Settings.getInstance().getUserToken() != null && getRetrieveUrl() != null) {
            // The retrieve URL also needs the stored UUID, so a token without a UUID goes through
            // sign-up again.
            loadProfile();
        } else {
            signUp();
        }
    }

    @Override
    public void clear() {
        // Cancels and forgets the pending request before the base class resets the status to 0.
        if (m_Request != null) {
            m_Request.cancel();
            m_Request = null;
        }
        super.clear();
    }

    @Override
    public void reload() {
        if (m_Request != null) {
            m_Request.cancel();
            m_Request = null;
        }
        super.reload();
    }

    private void loadProfile() {
        setStatus(2);
        m_Request = new Http.JsonRequest(getRetrieveUrl(), getUserAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                m_Request = null;
                int code = response.getResponseCode();
                // Only 200 signs the user in. A 200 without a body object stores a null profile
                // through ProfileInfo.create.
                if (code == 200) {
                    setProfileInfo(ProfileInfo.create(response.getObject()));
                    setStatus(3);
                } else if (code == 401 || code == 403 || code == 404) {
                    // An empty object makes storeCredentials write null into all five credentials,
                    // dropping the refused token before signing up anew.
                    storeCredentials(new JSONObject());
                    signUp();
                } else {
                    // Any other code, such as 500, fails with status 4 and keeps the stored token.
                    setStatus(4);
                }
            }
        });
        Requests.getInstance().getQueue().add(m_Request);
    }

    private void signUp() {
        Environments.Environment env = environment();
        // Without a secure host there is no sign-up address, so the user fails at once.
        if (env.getSecureUserHost() == null) {
            setStatus(4);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("device_uuid", Device.getDeviceUUID());
            body.put("device_name", Settings.getInstance().getDeviceName());
            body.put("platform", "android");
            body.put("app_version", Settings.getInstance().getApplicationVersion());
        } catch (JSONException e) {
            // keys are never null
        }
        // Status 2 is set only after the body is built, just before the request is queued.
        setStatus(2);
        m_Request = new Http.JsonRequest(Request.Method.POST, env.getSecureUserHost() + "api/devices.json", body.toString(),
                getAppAuthProvider(), new Response.Listener<Http.ObjectQueryResponse>() {
            @Override
            public void onResponse(Http.ObjectQueryResponse response) {
                m_Request = null;
                JSONObject data = response.getObject();
                // Sign-up succeeds only with a 2xx code and a non-empty oauth_token. The whole
                // answer is then stored, and the new token is checked by loading the profile.
                if (response.getResponseCode() / 100 == 2 && data != null && data.optString("oauth_token", "").length() > 0) {
                    storeCredentials(data);
                    loadProfile();
                } else {
                    CyneTorLog.w(User.this, "Sign-up refused: " + response.getResponseCode());
                    setStatus(4);
                }
            }
        });
        Requests.getInstance().getQueue().add(m_Request);
    }

    private static String opt(JSONObject data, String key) {
        // Same rule as ProfileInfo.get: a JSON null or a missing key gives Java null for that
        // setting.
        return data.isNull(key) ? null : data.optString(key, null);
    }

    private void storeCredentials(JSONObject data) {
        Settings settings = Settings.getInstance();
        // All five settings are overwritten together, so a field absent from the answer is set to
        // null.
        settings.setUserToken(opt(data, "oauth_token"));
        settings.setUserSecret(opt(data, "oauth_token_secret"));
        settings.setUserUUID(opt(data, "uuid"));
        settings.setExternalSecretId(opt(data, "external_secret_id"));
        settings.setExternalUserToken(opt(data, "external_user_token"));
    }
}
