/*
 * Envelope whose data key carries the list of download entries for Gson; the getter returns the
 * stored list itself, so changes to it show in this object.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LockerDownloadContentObject {
	
	@SerializedName("data")
    private ArrayList<LockerDownloadContent> mLockerDownloadContentObjects;

	public ArrayList<LockerDownloadContent> getLockerDownloadObjects() {
		return mLockerDownloadContentObjects;
	}

	public void setLockerDownloadObjects(ArrayList<LockerDownloadContent> mLockerDownloadContentObjects) {
		this.mLockerDownloadContentObjects = mLockerDownloadContentObjects;
	}

}
