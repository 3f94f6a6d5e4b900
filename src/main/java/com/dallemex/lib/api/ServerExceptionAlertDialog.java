package com.dallemex.lib.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dallemex.lib.R;

/**
 * Tells the user that the server could not be reached or answered with an error. Dismissing it
 * leaves the user on the screen that showed it.
 */
public class ServerExceptionAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dallemex_server_error)
                .setMessage(R.string.dallemex_server_exception)
                .setPositiveButton(R.string.dallemex_dismiss, null)
                .create();
    }
}
