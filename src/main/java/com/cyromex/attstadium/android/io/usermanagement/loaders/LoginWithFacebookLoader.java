/*
 * Signs in with an external auth token and reduces the outcome to a Boolean, dropping both the
 * Session and any error detail.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;

public class LoginWithFacebookLoader extends AsyncTaskLoader<Boolean> {
    private String mFacebookAuthToken;

    public LoginWithFacebookLoader(Context context, String facebookAuthToken) {
        super(context);

        mFacebookAuthToken = facebookAuthToken;
    }

    @Override
    public Boolean loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        try {
            // The session is only checked for null; true means the call returned a non-null
            // session and threw nothing.
            Session session = api.loginWithFacebook(mFacebookAuthToken);

            if (session == null) {
                return false;
            }
        } catch (UserManagementApiError error) {
            // The error is dropped here, so every UserManagementApiError, whatever its cause,
            // yields the same false as a null session.
            return false;
        }

        return true;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
