/*
 * Support-library loader that searches locker content for one event id, then asks SweepstakesApi
 * for S3 credentials in the same background pass. The credentials result is not kept here, and a
 * PwException from that call is only printed, so the search result is still returned.
 */
package com.cyromex.attstadium.android.mycontent.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.cme.SweepstakesApi;
import com.cyromex.attstadium.android.io.cme.models.LockerContent;
import com.dorvofen.core.exceptions.PwException;

/**
 * Loader class to get the unlocked locker content
 */
public class UnlockLockerContentLoader extends AsyncTaskLoader<LockerContent> {

	LockerContent mLockerContent;
	Context mContext;
	String mEventID;

	public UnlockLockerContentLoader(Context context, String eventID) {
		super(context);
		mContext = context;
		mEventID = eventID;
	}

	@Override
	public LockerContent loadInBackground() {
		mLockerContent = AttCMSApi.getInstance(mContext).searchLockerContent(mEventID);
		try {
			// Runs after the search, so a failure here cannot affect mLockerContent. The returned
			// credentials are discarded.
			new SweepstakesApi(mContext).getS3Credentials();
		} catch (PwException e) {
			e.printStackTrace();
		}
		return mLockerContent;
	}

	@Override
	protected void onStartLoading() {
		// A new load is forced on every start, with no check for an earlier result.
		forceLoad();
	}
}
