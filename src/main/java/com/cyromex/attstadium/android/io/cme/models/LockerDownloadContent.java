/*
 * Pairs an event, a user and a thumbnail URL for one locker download, mapped by Gson to the
 * eventId, userId and thumbnailUrl keys.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

public class LockerDownloadContent {

	@SerializedName("eventId")
	private int mEventID;

	@SerializedName("thumbnailUrl")
	private String mThumbnailUrl;
	
	@SerializedName("userId")
	private int mUserID;

	
	/**
	 * The parameter order is event id, user id, then thumbnail URL, and each value is stored
	 * through its setter.
	 */
	public LockerDownloadContent(int mEventID, int mUserID,
			String mthumnailURL) {
		super();
		setEventID(mEventID);
		setUserID(mUserID);
		setThumbnailUrl(mthumnailURL);
	}

	public int getmEventID() {
		return mEventID;
	}

	public void setEventID(int mEventID) {
		this.mEventID = mEventID;
	}

	public int getUserID() {
		return mUserID;
	}

	public void setUserID(int mUserID) {
		this.mUserID = mUserID;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public void setThumbnailUrl(String mMthumnailUrl) {
		this.mThumbnailUrl = mMthumnailUrl;
	}

}
