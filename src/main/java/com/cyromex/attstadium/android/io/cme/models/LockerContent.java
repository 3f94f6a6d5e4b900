/*
 * Describes one locker item for an event as Gson parses it. It holds an event id and name, a
 * thumbnail URL, and one image URL for each screen density bucket from mdpi to xxhdpi. The
 * accessors only read and write these fields; nothing here picks a density.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

public class LockerContent {
	
	/**
	 * A missing or null eventId leaves this at 0, because Gson does not assign null to primitive
	 * fields.
	 */
	@SerializedName("eventId")
    private int mEventID;
	
	@SerializedName("mdpiUrl")
    private String mMdpiURL;
	
	@SerializedName("thumbnailUrl")
    private String mthumbnailURL;
	
	@SerializedName("hdpiUrl")
    private String mHdpiUrl;
	
	@SerializedName("xhdpiUrl")
    private String mXhdpiUrl;
	
	@SerializedName("xxhdpiUrl")
    private String mXxhdpiUrl;
	
	@SerializedName("eventName")
	private String mEventName;

	public String getthumbnailURL() {
		return mthumbnailURL;
	}

	public void setthumbnailURL(String mthumbnailURL) {
		this.mthumbnailURL = mthumbnailURL;
	}

	public int getEventID() {
		return mEventID;
	}

	public void setEventID(int mEventID) {
		this.mEventID = mEventID;
	}

	public String getMdpiURL() {
		return mMdpiURL;
	}

	public void setMdpiURL(String mMdpiURL) {
		this.mMdpiURL = mMdpiURL;
	}

	public String getHdpiUrl() {
		return mHdpiUrl;
	}

	public void setHdpiUrl(String mHdpiUrl) {
		this.mHdpiUrl = mHdpiUrl;
	}

	public String getXhdpiUrl() {
		return mXhdpiUrl;
	}

	public void setXhdpiUrl(String mXhdpiUrl) {
		this.mXhdpiUrl = mXhdpiUrl;
	}

	public String getXxhdpiUrl() {
		return mXxhdpiUrl;
	}

	public void setXxhdpiUrl(String mXxhdpiUrl) {
		this.mXxhdpiUrl = mXxhdpiUrl;
	}

	public String getEventName() {
		return mEventName;
	}

	public void setEventName(String mEventName) {
		this.mEventName = mEventName;
	}

	
}
