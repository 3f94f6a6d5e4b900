/*
 * Gson wrapper for a response whose data member is a JSON array of Photo items, exposed through a
 * getter and a setter.
 */
package com.cyromex.attstadium.android.io.cme.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserPhotoObject {
    @SerializedName("data")
    private ArrayList<Photo> mPhotoObjects;

    public ArrayList<Photo> getPhotoObjects() {
        return mPhotoObjects;
    }

    public void setPhotoObjects(ArrayList<Photo> photoObjects) {
        mPhotoObjects = photoObjects;
    }
}
