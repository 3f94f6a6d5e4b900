/*
 * Framework AsyncTaskLoader that fetches, on a background thread, the locker download content for
 * the user id of the current session. onStartLoading always forces a fresh load, so the stored
 * mLockerContent is never handed back without a new request.
 */
package com.cyromex.attstadium.android.mycontent.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContentObject;

/**
 * Loader class to get the current user's downloaded locker content
 */
public class MyContentLoader extends AsyncTaskLoader<LockerDownloadContentObject> {

	LockerDownloadContentObject mLockerContent;
	Context mContext;

	public MyContentLoader(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public LockerDownloadContentObject loadInBackground() {
		// The session's user id goes through Integer.valueOf before the request. If
		// getCurrentSession returns null, this throws a NullPointerException on the loader thread.
		mLockerContent = AttCMSApi.getInstance(mContext).getLockerDownloadedContent(Integer.valueOf(AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession().getUserId()));
		return mLockerContent;
	}

	@Override
	protected void onStartLoading() {
		// Because forceLoad ignores the earlier result, every start, such as returning to the
		// screen, repeats the request.
		forceLoad();
	}
}
