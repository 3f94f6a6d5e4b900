/*
 * Model of one timeline entry, read from an activity XML element by Simple XML and passed between
 * Android components as a Parcelable. The start date is kept as the raw string and parsed on
 * demand with a shared formatter. The Date constructor formats through that same formatter, so
 * both directions use one pattern. The Parcel form writes and reads the three strings in one fixed
 * order.
 */
package com.cyromex.attstadium.android.io.api.models;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "activity")
public class Activity implements Parcelable {
    // -----------------------------------------------------------------
    // Static members
    // -----------------------------------------------------------------

    @SuppressLint("SimpleDateFormat")
    static private SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd h:mma");

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor.
     */
    static public final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };


    // -----------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------

    @Element(name="start_date")
    private String mStartDate;

    @Element(name="title")
    private String mTitle;

    /**
     * Optional in the XML, so it stays null when the element is absent.
     */
    @Element(name="short_description", required=false)
    private String mShortDescription;


    // -----------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------

    public Activity() {
    }

    public Activity(String startDateTimestamp, String title, String shortDescription) {
        mStartDate = startDateTimestamp;
        this.mTitle = title;
        mShortDescription = shortDescription;
    }

    public Activity(Date startDate, String title, String shortDescription) {
        // The pattern gives a four-digit year, a two-digit month and day, then an unpadded 12-hour
        // time with the AM/PM marker right after the minutes, so getStartDate can parse the stored
        // string back.
        this(sDateFormatter.format(startDate), title, shortDescription);
    }


    // -----------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------

    public String getStartDateString() {
        return mStartDate;
    }

    public Date getStartDate() {
        Date result = null;
        try {
            // Returns null and prints the stack trace when the stored string does not match the
            // pattern.
            result = sDateFormatter.parse(mStartDate);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getShortDescription() {
        return mShortDescription;
    }


    // -----------------------------------------------------------------
    // Overrides
    // -----------------------------------------------------------------

    @Override
    public String toString() {
        return "Activity [mStartDate=" + mStartDate + ", mTitle=" + mTitle + ", mShortDescription="
                + mShortDescription + "]";
    }


    // -----------------------------------------------------------------
    // Parcelable
    // -----------------------------------------------------------------

    public Activity(Parcel in) {
        // Reads the title first and the start date second, matching writeToParcel; changing the
        // order on only one side would swap the two fields.
        mTitle = in.readString();
        mStartDate = in.readString();
        mShortDescription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getTitle());
        out.writeString(getStartDateString());
        out.writeString(getShortDescription());
    }
}
