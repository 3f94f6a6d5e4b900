package com.cyromex.attstadium.android.utils;

/**
 * Remembers for the process whether the ticket SDK was set up successfully.
 */
public class TmHelper {
    private static boolean sSdkInitialized = false;

    public static boolean isSdkInitDone() {
        return sSdkInitialized;
    }

    public static void setSdkInitialized(boolean initialized) {
        sSdkInitialized = initialized;
    }
}
