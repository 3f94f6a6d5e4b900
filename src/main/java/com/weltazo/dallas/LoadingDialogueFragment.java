/*
 * Shows a borderless dialog whose text comes from a string resource id in the arguments. Touching
 * outside does not close it, while Back cancels it and finishes the host activity.
 */
package com.weltazo.dallas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class LoadingDialogueFragment extends DialogFragment {
	/**
	 * Holds a string resource id, not text.
	 */
	public final static String TEXT_ARG = "text";
	private TextView textView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getInt returns 0 when the argument is absent.
		int textArg = getArguments().getInt(TEXT_ARG);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.loading_dialogue_fragment, null, false);
        textView = (TextView) view.findViewById(R.id.text);
        textView.setText(textArg);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(null).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back so the dialog's default handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }

    /**
     * Has no effect until onCreateDialog has inflated the view.
     */
    public void setText(int textArg) {
    	if (textView != null) {
    		textView.setText(textArg);
    	}
    }
}
