/*
 * Gson model of the active-event response: a timestamp in milliseconds, a success flag, a count of
 * active events and a payload with separate IQ and PAP sections.
 */
package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

public class EventResponse {
	
	@SerializedName("date")
	private long mDateMilis;
	
	@SerializedName("payload")
	private IQPayLoad mIQPayLoad;
		
	@SerializedName("success")
	private boolean mSuccess;
	
	@SerializedName("activeEvents")
	private int mActiveEvents;
	
	public boolean isSuccess() {
		return mSuccess;
	}
	public void setSuccess(boolean mSuccess) {
		this.mSuccess = mSuccess;
	}
	public IQPayLoad getPayLoad() {
		return mIQPayLoad;
	}
	public void setPayLoad(IQPayLoad mIQPayLoad) {
		this.mIQPayLoad = mIQPayLoad;
	}
	public int getactiveEvents() {
		return mActiveEvents;
	}
	public void setActiveEvents(int mActiveEvents) {
		this.mActiveEvents = mActiveEvents;
	}
	public void setDateMilis(long dateMilis){
		mDateMilis = dateMilis;
	}
	public long getDateMilis(){
		return mDateMilis;
	}
	
	/**
	 * The IQ section reuses the full Payload model, while the PAP section uses the slimmer
	 * PAPPayload below.
	 */
	public static class IQPayLoad {
		@SerializedName("IQ")
		private Payload mIQPayload;
		
		@SerializedName("PAP")
		private PAPPayload mPAPPayload;

		public Payload getIQPayload() {
			return mIQPayload;
		}

		public PAPPayload getPAPPayload() {
			return mPAPPayload;
		}
		
	}
	
	/**
	 * Holds only a content id, a type, an active flag and a gameday flag as a string, and has no
	 * accessors, so its values are not readable outside the class.
	 */
	public class PAPPayload {
		@SerializedName("contentId")
		private String mContentId;

		@SerializedName("type")
		private String mType;

		@SerializedName("isActive")
		private boolean mActive;

		@SerializedName("gameDayFlag")
		private String mGameDayFlag;

		PAPPayload() {
		}
		
	}
}
