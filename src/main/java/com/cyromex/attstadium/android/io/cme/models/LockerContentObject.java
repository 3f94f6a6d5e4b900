/*
 * Envelope that Gson fills from a response whose data key holds a list of locker items;
 * getLockerObjects returns null when data is absent.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LockerContentObject {
	
	@SerializedName("data")
    private ArrayList<LockerContent> mLockerContentObjects;

	public ArrayList<LockerContent> getLockerObjects() {
		return mLockerContentObjects;
	}

	public void setLockerObjects(ArrayList<LockerContent> mLockerObjects) {
		this.mLockerContentObjects = mLockerObjects;
	}

}
