/*
 * Orders MeetupContact objects alphabetically by name, ignoring case, for sorting contact lists.
 */
package com.cynetor.vnexplore.data;

import java.util.Comparator;

public class MeetupContactComparator implements Comparator
{
    @Override
    public int compare(Object lhs, Object rhs)
    {
        MeetupsDataActivity.MeetupContact mu1 = (MeetupsDataActivity.MeetupContact) lhs;
        MeetupsDataActivity.MeetupContact mu2 = (MeetupsDataActivity.MeetupContact) rhs;

        // Any element that is not a MeetupContact throws ClassCastException, and a null name on
        // either side throws NullPointerException.
        return mu1.name.compareToIgnoreCase(mu2.name);
    }
}
