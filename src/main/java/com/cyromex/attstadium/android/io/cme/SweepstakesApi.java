/*
 * Sends sweepstakes entries to a CMS and fetches upload storage settings from it, built on the
 * PWCoreAPI request base. Both public calls first resolve ids through the AttCMEApi singleton: the
 * container id by name, then the entries structure, then the entry structure nested under it.
 * Those ids are sent with each request. The settings call parses the reply with Gson and, when
 * settings are present, writes them as JSON into the app's private shared preferences.
 */
package com.cyromex.attstadium.android.io.cme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.ATTImageUploader;
import com.cyromex.attstadium.android.io.cme.models.S3Settings;
import com.cyromex.attstadium.android.io.cme.models.S3SettingsObject;
import com.cyromex.attstadium.android.io.usermanagement.PWCoreAPI;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class SweepstakesApi extends PWCoreAPI {

    // The tag used in logging statements
    private static final String TAG = SweepstakesApi.class.getSimpleName();

    // The endpoints used in API calls
    private static final String ENDPOINT_CONTENT = "content";
    private static final String ENDPOINT_S3_CREDENTIALS = "s3";

    private static final String CMS_CONTAINER_PROD = "AT&T Stadium App - Prod";
    private static final String CMS_CONTAINER_STAGE = "AT&T Stadium App - Stage";
    /**
     * Both calls look up the container by this name, so it decides which container id and
     * structure ids every request carries.
     */
    private static final String CMS_CONTAINER = CMS_CONTAINER_PROD;
    private static final String CMS_STRUCTURE_SWEEPSTAKE_ENTRY = "Sweepstakes Entry";
    private static final String CMS_STRUCTURE_SWEEPSTAKE_ENTRIES = "Sweepstakes Entries";
    /**
     * Held so each call can reach the AttCMEApi singleton; set by the constructor and replaceable
     * through setContext.
     */
    private Context mContext;

    public SweepstakesApi (Context context) {
        // The base URL is read from a string resource before setContext runs, so a null context
        // fails here with a NullPointerException.
        super(context.getString(R.string.cms_api_url), true, TAG);
        setContext(context);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /*
     * Posts a sweepstakes entry to the CMS.
     *
     * @throws PwException
     */
    public void addSweepStakes(JSONObject sweepStake) throws PwException {

        AttCMEApi cmeApi = AttCMEApi.getInstance(mContext);
        String CMS_CONTAINER_ID = cmeApi.getContainerIdForName(CMS_CONTAINER);
        // The entries structure is resolved first because its id is the third argument of the
        // entry lookup below; the top-level lookup passes -1 in that place.
        int CMS_STRUCT_SWEEPSTAKE_ENTRIES_ID =
                cmeApi.getStructureIdForName(CMS_STRUCTURE_SWEEPSTAKE_ENTRIES, CMS_CONTAINER_ID, -1);
        int CMS_STRUCT_SWEEPSTAKE_ENTRY_ID =
                cmeApi.getStructureIdForName(CMS_STRUCTURE_SWEEPSTAKE_ENTRY, CMS_CONTAINER_ID, CMS_STRUCT_SWEEPSTAKE_ENTRIES_ID);

        JSONObject params = new JSONObject();
        try {
            // The body wraps the caller's entry under data and names the container and entry
            // structure it belongs to; no response from post is read.
            params.put("data", sweepStake);
            params.put("containerId", CMS_CONTAINER_ID);
            params.put("structureId", CMS_STRUCT_SWEEPSTAKE_ENTRY_ID);

            post(ENDPOINT_CONTENT, params);
        }
        catch (JSONException e) {

            // A JSONException while building or sending the body is logged and rethrown through
            // UserManagementApiError.conversionError.
            PwLog.e(TAG, "Failed to get response from server.", e);
            throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
        }
    }

    /**
     * Fetches storage settings for the sweepstakes entry structure and returns nothing, so its
     * only result is the preference write in saveS3Settings.
     */
    public void getS3Credentials() throws PwException {

        S3SettingsObject s3Credentials = null;

        try {
            AttCMEApi cmeApi = AttCMEApi.getInstance(mContext);
            String CMS_CONTAINER_ID = cmeApi.getContainerIdForName(CMS_CONTAINER);
            int CMS_STRUCT_SWEEPSTAKE_ENTRIES_ID =
                    cmeApi.getStructureIdForName(CMS_STRUCTURE_SWEEPSTAKE_ENTRIES, CMS_CONTAINER_ID, -1);
            int CMS_STRUCT_SWEEPSTAKE_ENTRY_ID =
                    cmeApi.getStructureIdForName(CMS_STRUCTURE_SWEEPSTAKE_ENTRY, CMS_CONTAINER_ID, CMS_STRUCT_SWEEPSTAKE_ENTRIES_ID);

            JSONObject params = new JSONObject();
            params.put("structureId", CMS_STRUCT_SWEEPSTAKE_ENTRY_ID);
            params.put("containerId", CMS_CONTAINER_ID);

            // The same container and structure ids as addSweepStakes go out as request parameters,
            // and the raw response string is handed to Gson.
            String result = get(ENDPOINT_S3_CREDENTIALS, params);

            Gson gson = new Gson();
            Type collectionType = new TypeToken<S3SettingsObject>(){}.getType();
            // Gson reports malformed JSON with its own unchecked exception, which the
            // JSONException catch below does not cover, so it reaches the caller.
            s3Credentials = gson.fromJson(result, collectionType);
        }
        catch (JSONException e) {

            PwLog.e(TAG, "Failed to get response from server.", e);
            throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
        }

        // If parsing yields null or the reply has no settings object, nothing is stored and the
        // method returns without error, leaving any earlier stored settings in place.
        if (s3Credentials != null && s3Credentials.getS3Settings() != null) {
            saveS3Settings(s3Credentials.getS3Settings());
            ATTImageUploader.getStoredS3Settings();
            Log.d(TAG, "S3Credentials: accessKey: " + ATTImageUploader.getStoredS3Settings().getAccessKey());
        }
    }

    /**
     * Serializes the settings to JSON under a single preferences key; apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    private void saveS3Settings(S3Settings s3Settings) {
        SharedPreferences.Editor editor = getPreferences().edit();

        Gson gson = new Gson();
        String json = gson.toJson(s3Settings);
        editor.putString("s3_setting_preferences", json);
        editor.apply();
    }

    /**
     * Returns a new handle on each call, but Android backs every handle for the same name with one
     * preferences object, so later reads through this name see what saveS3Settings wrote.
     */
    public SharedPreferences getPreferences(){
        return AttStadiumApplication.getInstance().getSharedPreferences("AttStadiumApplicationConfig", Context.MODE_PRIVATE);
    }
}
