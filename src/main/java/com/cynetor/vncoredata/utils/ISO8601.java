/*
 * Formats a Calendar in its own time zone as an ISO 8601 string; now() does the same for the
 * current time in the default zone.
 */
package com.cynetor.vncoredata.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ISO 8601 timestamps with a colon in the offset, such as 2016-09-11T13:05:00-05:00.
 */
public class ISO8601 {

    public static String fromCalendar(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        String s = format.format(calendar.getTime());
        // The Z pattern yields "-0500", and the colon is inserted before the last two characters,
        // giving "-05:00".
        return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }

    public static String now() {
        return fromCalendar(Calendar.getInstance());
    }
}
