/*
 * Creates an email-and-password account, then logs in with the same credentials, returning the
 * resulting Session or the API error wrapped in a Response.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;
import com.cyromex.attstadium.android.io.usermanagement.models.User;

public class CreateUserLoader extends AsyncTaskLoader<Response<Session>> {
    private User mUser;
    private String mAuthType;

    public CreateUserLoader(Context context, User user, String authType) {
        super(context);

        mUser = user;
        mAuthType = authType;
    }

    @Override
    public Response<Session> loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        Response<Session> response = new Response<Session>();

        try {
            // Unlike the token-based creation path, no token is passed here.
            User user = api.createUser(mUser, mAuthType,null);

            if (user != null) {
                // Logs in with the email and password held in mUser, not with anything returned by
                // createUser, so mUser must still carry the plain password at this point.
                response.setData(api.login(mUser.getEmail(), mUser.getPassword()));
            }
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
