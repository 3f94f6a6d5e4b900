/*
 * Builds a JSON sweepstakes entry from the given phone number and the signed-in user's id, first
 * name and last name, then sends it through a SweepstakesApi. After that it asks a second
 * SweepstakesApi instance for S3 credentials. All of this runs on the loader's background thread.
 * The Boolean result is set only once the add call returns without throwing. Each start of the
 * loader forces a fresh load.
 */
package com.cyromex.attstadium.android.io.usermanagement.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.cme.SweepstakesApi;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApiError;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background loader that submits a sweepstakes entry for the signed-in user. It returns whether
 * the entry was saved.
 */
public class AddSweepStakeLoader extends AsyncTaskLoader<Boolean> {
    private Context mContext;
    private String mPhoneNumber;

    public AddSweepStakeLoader(Context context, String phoneNumber) {
        super(context);

        mContext = context;
        mPhoneNumber = phoneNumber;
    }

    @Override
    public Boolean loadInBackground() {
        // Stays false if building the JSON, reading the current user or the add call throws,
        // because each of those steps runs before it is set.
        boolean saved = false;

        JSONObject sweepstake = new JSONObject();
        try {
            sweepstake.put("phoneNumber", mPhoneNumber);
            sweepstake.put("userId",AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUserId() );
            sweepstake.put("firstName",AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getFirstName() );
            sweepstake.put("lastName",AttStadiumApplication.getInstance().getUserManagementApi().getUser().getPublicData().getLastName() );


            /**
             * Save the sweep stakes data to CME
             */
            SweepstakesApi sweepstakesApi = new SweepstakesApi(mContext);
            sweepstakesApi.addSweepStakes(sweepstake);
            // This is set before the credentials call, so an exception from getS3Credentials or
            // from the log line is caught below but the method still returns true.
            saved = true;
            sweepstakesApi = new SweepstakesApi(mContext);
            sweepstakesApi.getS3Credentials();
            PwLog.d("CREATED SWEEPSTAKE ENTRY FOR USER ID",String.valueOf(AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUserId()));

        }catch (JSONException e){
            e.printStackTrace();
        }catch (PwException e){
            e.printStackTrace();
        }catch (UserManagementApiError e){
            e.printStackTrace();
        }

        // JSON and API failures are printed above and leave saved false.
        return saved;
    }

    @Override
    protected void onStartLoading() {
        // forceLoad runs loadInBackground again on every start, because no earlier result is kept
        // and delivered instead.
        forceLoad();
    }
}
