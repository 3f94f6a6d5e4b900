/*
 * Creates a new account from a User, an auth type and an external token, then signs in with that
 * same token. It delivers the resulting session, or the thrown error, in a Response. The token is
 * sent twice: once to createUser and once to loginWithFacebook.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;
import com.cyromex.attstadium.android.io.usermanagement.models.User;

public class CreateFacebookUserLoader extends AsyncTaskLoader<Response<Session>> {
    private User mUser;
    private String mAuthType;
    private String mAuthToken;

    public CreateFacebookUserLoader(Context context, User user, String authType, String authToken) {
        super(context);

        mUser = user;
        mAuthType = authType;
        mAuthToken = authToken;
    }

    @Override
    public Response<Session> loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        // The Response starts empty, so a null user from createUser leaves both data and error
        // unset, and the caller gets a response holding neither.
        Response<Session> response = new Response<Session>();

        try {
            // A UserManagementApiError from either call ends up in the error field, and no session
            // is set in that case.
            User user = api.createUser(mUser, mAuthType, mAuthToken);

            if (user != null) {
                response.setData(api.loginWithFacebook(mAuthToken));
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
