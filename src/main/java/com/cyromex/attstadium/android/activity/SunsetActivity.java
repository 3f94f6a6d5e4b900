/*
 * Shows a non-cancelable alert over its own layout; the alert's only button opens a fixed store
 * page through an ACTION_VIEW intent. The button's click listener is replaced after show, so
 * tapping it opens the page without dismissing the dialog, and the user cannot get past the alert.
 * The dialog is dismissed in onDestroy so it does not outlive the activity's window.
 */
package com.cyromex.attstadium.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.cyromex.attstadium.android.R;

public class SunsetActivity extends Activity {
    private static final String TAG = SunsetActivity.class.getSimpleName();

    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunset);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.SunsetAlertDialog);

        // The back key and outside touches cannot close the dialog, so the positive button is the
        // only action.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.sunset_title);
        alertDialogBuilder.setMessage(R.string.sunset_message);
        // This listener applies only until it is replaced below; with the builder's default
        // handling, a tap would also dismiss the dialog.
        alertDialogBuilder.setPositiveButton(R.string.sunset_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                launchDownload();
            }
        });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

        // getButton returns null before show, so this must come after it. A View listener set here
        // replaces the dialog's own handler, so a tap opens the page and the dialog stays up.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDownload();
            }
        });

        // Removes the dimming that a dialog window normally applies, so the activity layout behind
        // shows at full brightness.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-showing dialog before the activity is destroyed keeps its window from
        // leaking.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens the fixed URL with ACTION_VIEW and lets the system pick a handler; this activity stays
     * open behind it.
     */
    public void launchDownload() {
        String url = "https://play.google.com/store/apps/details?id=com.yinzcam.nfl.cowboys";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
