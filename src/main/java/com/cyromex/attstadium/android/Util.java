/*
 * Static helpers used across screens: looking up the version, reading UTF-8 text from assets or
 * streams, showing short toasts, and turning a date into a compact "time since" label.
 */
package com.cyromex.attstadium.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class Util {

    /**
     * Unit lengths in milliseconds, compared against differences of System.currentTimeMillis
     * values.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * The app's version name, or an empty string when the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String readTextFromFile(Context context, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            return readTextFromStream(in);
        } finally {
            // Closing in finally releases the asset stream even when reading throws.
            in.close();
        }
    }

    public static String readTextFromStream(InputStream in) throws IOException {
        // The reader is not closed here, so the caller owns the stream and must close it.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine strips "\n", "\r\n" or "\r", and each line gets back a single '\n', so
            // "a\r\nb" becomes "a\nb\n" and the result always ends with a newline unless it is
            // empty.
            text.append(line).append('\n');
        }
        return text.toString();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkToast(Context context) {
        showToast(context, context.getString(R.string.no_connection));
    }

    /**
     * How long ago the date was, in its largest whole unit: "now", "5m", "3h", "2d".
     */
    public static String getTimeFreshness(Date date) {
        // Dates in the future clamp to zero and read "now". For example, 150 minutes ago is
        // 9,000,000 ms, which is below DAY but at least HOUR, so 9,000,000 / 3,600,000 truncates
        // to 2 and the result is "2h".
        long age = Math.max(0, System.currentTimeMillis() - date.getTime());
        if (age >= DAY) {
            return (age / DAY) + "d";
        } else if (age >= HOUR) {
            return (age / HOUR) + "h";
        } else if (age >= MINUTE) {
            return (age / MINUTE) + "m";
        }
        return "now";
    }
}
