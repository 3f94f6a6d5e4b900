/*
 * Holds one AR content item, read from JSON by Gson and passed between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must handle the same fields in the same
 * order, or values land in the wrong fields. That order is target id, URL, type, scale, the three
 * offsets, then looping as a byte. CREATOR rebuilds instances from a parcel through that
 * constructor.
 */
package com.cyromex.attstadium.android.io.cme.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ARContent implements Parcelable {

    @SerializedName("targetId")
    private String mTargetId;

    @SerializedName("contentType")
    private String mContentType;

    @SerializedName("contentUrl")
    private String mContentUrl;

    /**
     * Scale and offsets stay 0 when their keys are missing from the JSON, because Gson leaves
     * absent primitive fields at their Java defaults.
     */
    @SerializedName("contentScale")
    private float mScale;

    @SerializedName("contentOffsetX")
    private float mOffsetX;

    @SerializedName("contentOffsetY")
    private float mOffsetY;

    @SerializedName("contentOffsetZ")
    private float mOffsetZ;

    @SerializedName("contentLooping")
    private boolean mLooping;

    /**
     * URL is read before type, matching writeToParcel rather than the field order above.
     */
    public ARContent(Parcel in) {
        setTargetId(in.readString());
        setContentUrl(in.readString());
        setContentType(in.readString());
        setScale(in.readFloat());
        setOffsetX(in.readFloat());
        setOffsetY(in.readFloat());
        setOffsetZ(in.readFloat());
        // Looping travels as one byte, 1 for true and 0 for false; any other byte reads back as
        // false.
        setLooping(in.readByte() == 1);
    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        mTargetId = targetId;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public void setContentUrl(String contentUrl) {
        mContentUrl = contentUrl;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public void setOffsetX(float offsetX) {
        mOffsetX = offsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setOffsetY(float offsetY) {
        mOffsetY = offsetY;
    }

    public float getOffsetZ() {
        return mOffsetZ;
    }

    public void setOffsetZ(float offsetZ) {
        mOffsetZ = offsetZ;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTargetId);
        out.writeString(mContentUrl);
        out.writeString(mContentType);
        out.writeFloat(mScale);
        out.writeFloat(mOffsetX);
        out.writeFloat(mOffsetY);
        out.writeFloat(mOffsetZ);
        out.writeByte((byte) (mLooping ? 1 : 0));
    }

    /**
     * Parcelable needs this to rebuild instances; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<ARContent> CREATOR = new Creator<ARContent>() {

        @Override
        public ARContent createFromParcel(Parcel source) {

            return new ARContent(source);
        }

        @Override
        public ARContent[] newArray(int size) {

            return new ARContent[size];
        }
    };

    @Override
    public String toString() {
        return "ARContent [mTargetId=" + mTargetId + ", mContentType=" + mContentType + ", mContentUrl=" + mContentUrl + ", mScale=" + mScale + ", mOffsetX=" + mOffsetX + ", mOffsetY=" + mOffsetY + ", mOffsetZ=" + mOffsetZ + ", mLooping=" + mLooping + "]";
    }


}
