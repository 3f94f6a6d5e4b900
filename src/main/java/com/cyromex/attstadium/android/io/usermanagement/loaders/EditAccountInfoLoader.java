/*
 * Turns a Bundle of optional profile fields into a partial JSON update for the current user. A
 * password change is sent separately. The profile image visibility flag is copied to the user's
 * photo record in the CMS. Each field is included only when its Bundle value is present, so absent
 * keys leave the stored value untouched. The remote steps run in this order: profile data,
 * password, photo visibility. The loader delivers no value.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.cme.models.Photo;
import com.cyromex.attstadium.android.io.cme.models.UserPhotoObject;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccountInfoLoader extends AsyncTaskLoader<Void> {
    private Bundle mUser;
    private Context mContext;

    public EditAccountInfoLoader(Context context, Bundle user) {
        super(context);

        mUser = user;
        mContext = context;
    }

    @Override
    public Void loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();


        // Bundle.getString returns null for a missing key, and that null is how each field below
        // is marked as not changing.
        String firstName = mUser.getString("firstName");
        String lastName = mUser.getString("lastName");
        String email = mUser.getString("email");
        String password = mUser.getString("password");
        String dateOfBirth = mUser.getString("dateOfBirth");
        String gender = mUser.getString("gender");


        JSONObject data = new JSONObject();
        JSONObject cmsdata = new JSONObject();
        try {
            // Set email
            if (email != null) {
                data.put("email", email);
            }

            // Set publicData
            if (firstName != null || lastName != null || mUser.containsKey("isProfileImagePublic")) {
                JSONObject publicData = new JSONObject();
                if (firstName != null) {
                    publicData.put("firstName", firstName);
                }
                if (lastName != null) {
                    publicData.put("lastName", lastName);
                }
                if (mUser.containsKey("isProfileImagePublic")) {
                    publicData.put("isProfileImagePublic", mUser.getBoolean("isProfileImagePublic"));
                    // The same flag is copied into cmsdata under "public", and that later decides
                    // whether the CMS step runs at all.
                    cmsdata.put("public",mUser.getBoolean("isProfileImagePublic"));
                }
                // A nested object is added only when at least one of its fields is set, so data
                // never holds an empty publicData or privateData.
                data.put("publicData", publicData);
            }

            // Set privateData
            if (dateOfBirth != null || gender != null) {
                JSONObject privateData = new JSONObject();
                if (dateOfBirth != null) {
                    privateData.put("dateOfBirth", dateOfBirth);
                }
                if (gender != null) {
                    privateData.put("gender", gender);
                }
                data.put("privateData", privateData);
            }
        } catch (JSONException e) {
            // A JSON failure is printed, and the method carries on with whatever was already put.
            e.printStackTrace();
        }
        PwLog.d("SUBMITTED DATA",data.toString());

        // An empty JSONObject serializes as "{}". For example, a Bundle holding only "password"
        // skips this call and goes straight to updatePassword.
        if(!data.toString().equals("{}")){
            api.updateCurrentUserData(data);
        }

        // The password is never placed in data; it is sent through its own call.
        if (password != null) {
            api.updatePassword(password);
        }

        // The CMS lookup runs only when cmsdata has a key to send.
        if (cmsdata.length() > 0) {
            try {
                // The user id comes from the current session as a string and is parsed to an
                // Integer for the search, together with the username from the user record.
                String userID = AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession().getUserId();
                String userName = AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUsername();
                UserPhotoObject userPhotoObject = AttCMSApi.getInstance(mContext).searchUser(userName,Integer.valueOf(userID));

                // Only the first photo in the search result receives the visibility update; a null
                // result or an empty list skips the update.
                if(userPhotoObject != null && userPhotoObject.getPhotoObjects().size() > 0){
                    Photo photo = userPhotoObject.getPhotoObjects().get(0);
                    AttCMEApi.getInstance(mContext).updatePhoto(cmsdata, photo.getId());
                }

            } catch (PwException pw){
                // A PwException from the search or the update is printed, and the loader still
                // finishes normally.
                pw.printStackTrace();
            }
        }



        // Returns null because the result type is Void; completion is all that the callback
        // learns.
        return null;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
