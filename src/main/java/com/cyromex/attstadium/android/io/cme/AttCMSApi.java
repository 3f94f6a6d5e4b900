/*
 * Queries the CMS content endpoints for user photos and locker content. Each query method gets the
 * container id from the AttCMEApi singleton, which keeps the container list after its first load.
 * It then wraps that id with a search object into request JSON, calls the inherited get with an
 * endpoint name and maps the reply with Gson. Every exception, from the id lookup, JSON building,
 * the request or parsing, is caught and printed, so callers only ever see null. The instance
 * itself is a lazily created singleton.
 */
package com.cyromex.attstadium.android.io.cme;

import android.content.Context;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.cme.models.LockerContent;
import com.cyromex.attstadium.android.io.cme.models.LockerContentObject;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContent;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContentObject;
import com.cyromex.attstadium.android.io.cme.models.UserPhotoObject;
import com.cyromex.attstadium.android.io.usermanagement.PWCoreAPI;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class AttCMSApi extends PWCoreAPI {

    private static AttCMSApi mInstance;

    private Context mContext;

    public AttCMSApi(Context _context) {
        // The base address handed to PWCoreAPI is the cms_api_url resource with content/ appended;
        // each method below passes only an endpoint name to get.
        super(_context.getString(R.string.cms_api_url) + "content/");
        // Keeping the application context means the singleton does not hold on to the Activity or
        // other context it was first created with.
        mContext = _context.getApplicationContext();
    }

    /**
     * Gets the singleton instance of {@link com.cyromex.attstadium.android.io.cme.AttCMSApi}.
     *
     * @param _context - a valid {@link Context}.
     * @return an instance of {@link com.cyromex.attstadium.android.io.cme.AttCMSApi}.
     */
    public static synchronized AttCMSApi getInstance(Context _context) {
        // Only the first caller's context is used; once the instance exists, later context
        // arguments are ignored.
        if (mInstance == null) {
            mInstance = new AttCMSApi(_context);
        }

        return mInstance;
    }

    /**
     * For user name "fan" and id 7, the request sent to photos is {"containerId": id, "search":
     * {"username": "fan", "userId": 7, "profilePic": true}}.
     */
    public UserPhotoObject searchUser(String _username, int _userId) {
        UserPhotoObject thePhotoFullObject = null;

        try {

            String theContainerId = AttCMEApi.getInstance(mContext).getCurrentUserItemContainerId();
            JSONObject theParamsInJson = new JSONObject();

            theParamsInJson.put("containerId", theContainerId);

            JSONObject theSearchJSON = new JSONObject();
            theSearchJSON.put("username", _username);
            theSearchJSON.put("userId", _userId);
            theSearchJSON.put("profilePic", true);


            theParamsInJson.put("search", theSearchJSON);

            String theDataFromServer = get("photos", theParamsInJson);

            Gson theGSON = new Gson();
            Type type = new TypeToken<UserPhotoObject>(){}.getType();
            // Gson returns null when the reply is null, so a missing response also ends as a null
            // result.
            thePhotoFullObject = theGSON.fromJson(theDataFromServer, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return thePhotoFullObject;

    }


    /**
     * Search for an existing locker content for an event
     *
     * @param _eventID - the numeric event identifier.
     * @return Existing LockerContent if any, Otherwise return null.
     */
    public LockerContent searchLockerContent(String _eventID) {

        LockerContentObject theFullObject = null;

        try {

            String theContainerId = AttCMEApi.getInstance(mContext).getCurrentUserItemContainerId();
            JSONObject theParamsInJson = new JSONObject();

            theParamsInJson.put("containerId", theContainerId);

            JSONObject theSearchJSON = new JSONObject();
            // Integer.valueOf makes the event id a JSON number, so "42" is sent as 42; a
            // non-numeric id throws NumberFormatException, which the catch below turns into a null
            // result.
            theSearchJSON.put("eventId", Integer.valueOf(_eventID));

            theParamsInJson.put("search", theSearchJSON);

            String theDataFromServer = get("lockerContent", theParamsInJson);

            Gson theGSON = new Gson();
            Type type = new TypeToken<LockerContentObject>() {
            }.getType();
            theFullObject = theGSON.fromJson(theDataFromServer, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first matching locker object is returned; a failed request or an empty list
        // gives null.
        return theFullObject != null && theFullObject.getLockerObjects().size() > 0 ? theFullObject.getLockerObjects().get(0) : null;
    }

    /**
     * Search for an existing LockerDownloadContent for a particular user.
     *
     * @param _eventID - the numeric event identifier.
     * @param _userID - the user identifier.
     * @return LockerDownloadContent, If any for the user, otherwise returns null.
     */
    public LockerDownloadContent searchLockerDownloadedContent(String _eventID, int _userID) {

        LockerDownloadContentObject theFullObject = null;

        try {
            String theContainerId = AttCMEApi.getInstance(mContext).getCurrentUserItemContainerId();
            JSONObject theParamsInJson = new JSONObject();

            theParamsInJson.put("containerId", theContainerId);

            JSONObject theSearchJSON = new JSONObject();
            theSearchJSON.put("eventId", Integer.valueOf(_eventID));
            // Filters by event and user together, unlike getLockerDownloadedContent, which filters
            // by user only.
            theSearchJSON.put("userId", _userID);

            theParamsInJson.put("search", theSearchJSON);

            String theDataFromServer = get("lockerDownloadedContent", theParamsInJson);

            Gson theGSON = new Gson();
            Type type = new TypeToken<LockerDownloadContentObject>() {
            }.getType();
            theFullObject = theGSON.fromJson(theDataFromServer, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // As with searchLockerContent, only the first match is returned, and no match or a failure
        // gives null.
        return theFullObject != null && theFullObject.getLockerDownloadObjects().size() > 0 ? theFullObject.getLockerDownloadObjects().get(0) : null;
    }

    /**
     * Return the LockerDownloadContent object for the user.
     * @param _userID - the user identifier.
     * @return the LockerDownloadContentObject, or null if the request failed.
     */
    public LockerDownloadContentObject getLockerDownloadedContent(int _userID) {
        // Returns the whole parsed wrapper rather than its first element, so callers get the full
        // list the server returned for that user.
        LockerDownloadContentObject theFullObject = null;

        try {
            String theContainerId = AttCMEApi.getInstance(mContext).getCurrentUserItemContainerId();
            JSONObject theParamsInJson = new JSONObject();

            theParamsInJson.put("containerId", theContainerId);

            JSONObject theSearchJSON = new JSONObject();
            theSearchJSON.put("userId", _userID);

            theParamsInJson.put("search", theSearchJSON);

            String theDataFromServer = get("lockerDownloadedContent", theParamsInJson);

            Gson theGSON = new Gson();
            Type type = new TypeToken<LockerDownloadContentObject>() {}.getType();
            theFullObject = theGSON.fromJson(theDataFromServer, type);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return theFullObject;
    }

}
