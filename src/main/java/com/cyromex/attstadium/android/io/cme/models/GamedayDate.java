package com.cyromex.attstadium.android.io.cme.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GamedayDate {

    /**
     * The trailing 'Z' is matched as a literal, so the format is set to UTC and a value like
     * "2015-09-13T19:25:00.000Z" is read in UTC.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static {
        sFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @SerializedName("eventName")
    public String mEventName;

    @SerializedName("date")
    public String mDateString;

    public String getEventName() {
        return mEventName;
    }

    /**
     * Returns null when the string is null or does not match the pattern. The failure is logged,
     * not thrown.
     */
    public Date getDate() {
        Date date = null;
        try {
            date = sFormat.parse(mDateString);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Failed to parse date", e);
        }
        return date;
    }

    @Override
    public String toString() {
        return "GamedayDates [mEventName=" + mEventName + ", mDate=" + getDate() + "]";
    }

}
