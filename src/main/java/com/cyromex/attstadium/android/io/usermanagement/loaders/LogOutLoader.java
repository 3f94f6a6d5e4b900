/*
 * Ends a session on the user-management API using the given session token, and returns the API's
 * Boolean result.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;

public class LogOutLoader extends AsyncTaskLoader<Boolean> {
    private String mSessionToken;

    public LogOutLoader(Context context, String sessionToken) {
        super(context);

        mSessionToken = sessionToken;
    }

    @Override
    public Boolean loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        // There is no try block around this call; the Boolean is passed on exactly as the API
        // returned it.
        Boolean response = api.logout(mSessionToken);

        return response;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
