/*
 * Asks the user-management API to start a password reset for one email address. It returns a
 * Response holding either the API's success flag or the error the API threw.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;

public class ForgotPasswordLoader extends AsyncTaskLoader<Response<Boolean>> {
    private String mEmail;

    public ForgotPasswordLoader(Context context, String email) {
        super(context);

        mEmail = email;
    }

    @Override
    public Response<Boolean> loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        Response<Boolean> resp = new Response<Boolean>();

        boolean successfulRequest = false;
        try {
            successfulRequest = api.requestPasswordReset(mEmail);
        } catch (UserManagementApiError error) {
            resp.setError(error);
            // Returning early here means an error response never also carries data, so the false
            // default is never delivered.
            return resp;
        }

        // Data holds the API's own flag, so a false value can arrive with no error set.
        resp.setData(successfulRequest);
        
        return resp;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
