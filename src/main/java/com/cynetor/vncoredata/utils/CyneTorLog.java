package com.cynetor.vncoredata.utils;

import android.util.Log;

/**
 * Log wrapper; the tag is either a String or the calling object, whose class name is used.
 */
public class CyneTorLog {

    private static String tag(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        return (tag != null) ? tag.getClass().getSimpleName() : "CyneTor";
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void v(Object tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }

    public static void w(Object tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }
}
