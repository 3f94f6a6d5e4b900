/*
 * Signs in with an email and password on a background thread, and wraps the resulting Session, or
 * the UserManagementApiError, in a Response for the caller.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;

public class LoginLoader extends AsyncTaskLoader<Response<Session>> {
    private String mEmail;
    private String mPassword;

    public LoginLoader(Context context, String email, String password) {
        super(context);

        mEmail = email;
        mPassword = password;
    }

    @Override
    public Response<Session> loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        Response<Session> response = new Response<Session>();

        try {
            // A null session from login is stored as data with no error set, so the response can
            // hold neither a session nor an error.
            response.setData(api.login(mEmail, mPassword));
        } catch (UserManagementApiError error) {
            response.setError(error);
        }

        return response;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
