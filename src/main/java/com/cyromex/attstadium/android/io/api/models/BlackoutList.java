/*
 * Holds the blackout periods from a blackout_dates XML root, where each Blackout appears inline
 * with no wrapping list element, and finds the period that covers a given date.
 */
package com.cyromex.attstadium.android.io.api.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="blackout_dates")
public class BlackoutList {
    // -----------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------

    @ElementList(inline = true, required = false)
    private List<Blackout> mList;


    // -----------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------

    public List<Blackout> getDates() {
        return mList;
    }


    // -----------------------------------------------------------------
    // API
    // -----------------------------------------------------------------

    public Blackout getBlackoutDate (Date date) {
        // A missing list is replaced by an empty one, so afterwards getDates returns an empty list
        // rather than null.
        if (mList == null) {
            mList = new ArrayList<Blackout>();
        }

        Blackout result = null;
        // Returns the first period in list order whose inclusive range contains the date, so with
        // overlapping periods the earlier entry wins; returns null if none match.
        for (Blackout blackout : mList) {
            if (blackout.isDateInRange(date)) {
                result = blackout;
                break;
            }
        }

        return result;
    }

}
