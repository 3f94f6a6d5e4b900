/*
 * Decides when to ask the user to rate the app, and keeps its state in the PREFS_RATINGS shared
 * preferences file. That file holds two values: a launch counter and a disabled flag. tryRate is
 * meant to be called once per launch: it increases the counter until the threshold is reached and
 * then shows the dialog from rate. In the dialog, Rate opens the Play Store listing and disables
 * further prompts, Remind resets the counter to 0, and Ignore disables further prompts. Cancelling
 * the dialog also resets the counter.
 */
package com.cyromex.attstadium.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyromex.attstadium.android.R;

public class RateThisApp {

    /**
     * All three keys live in one preferences file, opened with mode 0 (MODE_PRIVATE) wherever it
     * is read or written.
     */
    private static final String	PREFS_RATINGS = "PREFS_RATINGS";
    private static final String	PREFS_RATINGS_LAUNCH_COUNTER = "PREFS_RATINGS_LAUNCH_COUNTER";
    private static final String	PREFS_RATINGS_DISABLED = "PREFS_RATINGS_DISABLED";

    /**
     * Example with launchesUntilPrompt = 3: the first three calls store 1, 2 and 3, and the fourth
     * call sees 3 >= 3 and shows the dialog. Showing the dialog leaves the counter as it is, so if
     * no choice or cancel is recorded, the next call prompts again. A threshold of 0 or less
     * prompts on every call until the prompt is disabled.
     */
    public static void tryRate(Context ctx, int launchesUntilPrompt)
    {
        if (!hasRatingsBeenDisabled(ctx))
        {
            if (getRatingsLaunchCounter(ctx) >= launchesUntilPrompt)
            {
                rate(ctx);
            }
            else
            {
                incrementOrResetRatingsLaunchCounter(ctx, false);
            }
        }
    }

    public static void rate(final Context ctx)
    {
        // The app name is substituted into each format string, so the title, message and Rate
        // label all name the app.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.customRateAppDialog);
        final View rateView = LayoutInflater.from(ctx).inflate(R.layout.dialog_rate_alert, null);
        builder.setView(rateView);
        builder.setTitle(String.format(ctx.getString(R.string.rate_alert_title),
                ctx.getString(R.string.app_name)));
        builder.setMessage(String.format(ctx.getString(R.string.rate_alert_text),
                ctx.getString(R.string.app_name)));
        // The order of the three add calls below sets list positions 0, 1 and 2, which the switch
        // in onItemClick relies on. Reordering the adds without changing the cases mixes up the
        // actions.
        ListView list = (ListView) rateView.findViewById(R.id.listview);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                R.layout.item_row_rate_action, R.id.textview);
        adapter.add(String.format(ctx.getString(R.string.rate_alert_action_rate),
                ctx.getString(R.string.app_name)));
        adapter.add(ctx.getString(R.string.rate_alert_action_remind));
        adapter.add(ctx.getString(R.string.rate_alert_action_ignore));
        list.setAdapter(adapter);

        // Reset the counter when the dialog is cancelled, e.g. by touching outside its bounds
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                incrementOrResetRatingsLaunchCounter(ctx, true);
            }
        });

        // The dialog is created before the click listener is set so that the listener can dismiss
        // it.
        final AlertDialog dialog = builder.create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        triggerRateThisAppFlow(ctx);
                        disableAppRatingAlert(ctx);
                        break;
                    case 1:
                        incrementOrResetRatingsLaunchCounter(ctx, true);
                        break;
                    case 2:
                        disableAppRatingAlert(ctx);
                        break;
                    default:
                        break;
                }
                // dismiss() does not fire the cancel listener, so a list choice never also
                // triggers the counter reset in onCancel.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private static void triggerRateThisAppFlow(Context ctx) {
        // ACTION_VIEW on the store web URL, built from this app's package name, opens in whichever
        // app handles it. startActivity throws ActivityNotFoundException if no app does.
        Intent ratingIntent = new Intent(Intent.ACTION_VIEW);
        ratingIntent.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s",
                ctx.getPackageName())));
        ctx.startActivity(ratingIntent);
    }

    private static void disableAppRatingAlert(Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_RATINGS, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_RATINGS_DISABLED, true);
        // commit() writes to disk synchronously on the calling thread.
        editor.commit();
    }

    private static boolean hasRatingsBeenDisabled(Context ctx)
    {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_RATINGS, 0);
        final boolean ratingsDisabled = prefs.getBoolean(PREFS_RATINGS_DISABLED, false);

        return ratingsDisabled;
    }

    private static int getRatingsLaunchCounter(Context ctx)
    {
        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_RATINGS, 0);
        final int launchCounter = prefs.getInt(PREFS_RATINGS_LAUNCH_COUNTER, 0);

        return launchCounter;
    }

    /**
     * Reset stores 0; otherwise the stored value goes up by one, for example 2 becomes 3.
     */
    private static void incrementOrResetRatingsLaunchCounter(Context ctx, boolean reset)
    {
        int launchCounter = getRatingsLaunchCounter(ctx);
        launchCounter = reset ? 0 : (launchCounter + 1);

        final SharedPreferences prefs = ctx.getSharedPreferences(PREFS_RATINGS, 0);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_RATINGS_LAUNCH_COUNTER, launchCounter);
        editor.commit();
    }
}
