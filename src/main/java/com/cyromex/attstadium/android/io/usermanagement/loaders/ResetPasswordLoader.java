/*
 * Completes a password reset by sending the email, the new password and the verification code
 * together to the user-management API. It returns the API's success flag or the thrown error in a
 * Response.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.cyromex.attstadium.android.io.usermanagement.models.RecoverPassword;

public class ResetPasswordLoader extends AsyncTaskLoader<Response<Boolean>> {
    private RecoverPassword mData;

    public ResetPasswordLoader(Context context, String verificationCode,
            String password, String email) {
        super(context);

        // The constructor takes verificationCode, password, email, while RecoverPassword takes
        // email, password, verificationCode, so the arguments are reordered here.
        mData = new RecoverPassword(email, password, verificationCode);
    }

    @Override
    public Response<Boolean> loadInBackground() {

        UserManagementApi api = AttStadiumApplication.getInstance().getUserManagementApi();

        Response<Boolean> resp = new Response<Boolean>();

        boolean successfulRequest = false;
        try {
            successfulRequest = api.resetPasswrod(mData);
        } catch (UserManagementApiError error) {
            resp.setError(error);
            // Returning early keeps data unset whenever error is set.
            return resp;
        }

        resp.setData(successfulRequest);

        return resp;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
