/*
 * Model of one blackout period read from XML, holding start and end dates as yyyy-MM-dd strings
 * plus optional notes. The date getters parse each string on first use and keep the resulting
 * Date, and isDateInRange compares a given time against both bounds.
 */
package com.cyromex.attstadium.android.io.api.models;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.Element;

public class Blackout {
    // -----------------------------------------------------------------
    // Static members
    // -----------------------------------------------------------------

    @SuppressLint("SimpleDateFormat")
    static private final SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd");


    // -----------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------

    @Element(name="date_start", required=false, data=true)
    private String mStrDateStart;

    @Element(name="date_end", required=false, data=true)
    private String mStrDateEnd;

    @Element(name="notes", required=false, data=true)
    private String mNotes;

    /**
     * Cached parsed dates; they stay null when the string is missing or unparseable, and in that
     * case parsing is retried on every call.
     */
    private Date mDateStart=null;
    private Date mDateEnd=null;


    // -----------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------

    public Date getDateStart() {
        if (mDateStart == null) {
            mDateStart = parseDate(mStrDateStart);
        }
        return mDateStart;
    }

    public Date getDateEnd() {
        if (mDateEnd == null) {
            mDateEnd = parseDate(mStrDateEnd);
        }
        return mDateEnd;
    }

    private Date parseDate(String str) {
        Date date = null;
        if (str == null) {
            return date;
        }
        try {
            // A date-only pattern parses to midnight local time at the start of that day.
            date = sDateFormatter.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getNotes () {
        return mNotes;
    }


    // -----------------------------------------------------------------
    // API
    // -----------------------------------------------------------------

    public boolean isDateInRange(Date date) {
        // Bounds are inclusive and compared in milliseconds, but the end bound is midnight at the
        // start of its day, so a time later on that same day falls outside. If either bound is
        // missing, the result is false. The date argument must be non-null.
        boolean result = false;
        if ((getDateStart() != null) && (getDateEnd() != null)) {
            if ((date.getTime() >= getDateStart().getTime()) && (date.getTime() <= getDateEnd().getTime())) {
                result = true;
            }
            else {
                result = false;
            }
        }
        return result;
    }
}
