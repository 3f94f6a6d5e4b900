/*
 * Sends one image URL to the user-management API as the current user's profile image, and returns
 * the API's Boolean result.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;

public class UpdateProfileImageLoader extends AsyncTaskLoader<Boolean> {
    private String mImageURL;

    public String getImageURL() {
        return mImageURL;
    }

    /**
     * loadInBackground reads the field when it runs, so a value set before the next forced load is
     * the one that gets sent.
     */
    public void setImageURL(String imageURL) {
        this.mImageURL = imageURL;
    }

    public UpdateProfileImageLoader(Context context, String imageURL) {
        super(context);

        mImageURL = imageURL;
    }

    @Override
    public Boolean loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        // The URL is passed through without any check, so a null or empty value reaches the API
        // unchanged.
        return api.updateCurrentUserProfileImage(mImageURL);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
