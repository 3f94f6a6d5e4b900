package com.cyromex.attstadium.android.mycontent.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.cme.models.LockerDownloadContent;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Records the game day's locker image as downloaded by the signed-in user (CMS "Locker Downloaded
 * Image") and, when the image is loaded, also saves it to the device's pictures. The result is null
 * on success or the error message.
 */
public class DownloadLockerContentLoader extends AsyncTaskLoader<String> {

	private String mEventID;
	private String mThumbnailUrl;
	private Bitmap mBitmap;
	private boolean mLoaded;
	private String mResult;

	public DownloadLockerContentLoader(Context context, String eventID, String thumbnailUrl, Bitmap bitmap) {
		super(context);
		mEventID = eventID;
		mThumbnailUrl = thumbnailUrl;
		mBitmap = bitmap;
	}

	@Override
	public String loadInBackground() {
		try {
			String userId = AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession().getUserId();
			LockerDownloadContent content = new LockerDownloadContent(Integer.valueOf(mEventID.trim()),
					Integer.valueOf(userId), mThumbnailUrl);
			AttCMEApi.getInstance(getContext()).addDownloadedLockerContent(new JSONObject(new Gson().toJson(content)));

			if (mBitmap != null) {
				MediaStore.Images.Media.insertImage(getContext().getContentResolver(), mBitmap, "locker_" + mEventID, null);
			}
		} catch (Exception e) {
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
		return null;
	}

	@Override
	public void deliverResult(String data) {
		mResult = data;
		mLoaded = true;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if (mLoaded) {
			deliverResult(mResult);
		} else {
			forceLoad();
		}
	}
}
