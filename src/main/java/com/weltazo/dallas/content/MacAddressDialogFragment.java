/*
 * A dialog with one text field. It shows the MAC address stored in DebugPreferences and writes the
 * trimmed entry back when OK is pressed.
 */
package com.weltazo.dallas.content;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.weltazo.dallas.R;
import com.weltazo.wflibrary.utilities.DebugPreferences;

/**
 * Debug dialog: the MAC address typed here is sent to the locator server in place of the
 * device's own (an empty one clears it).
 */
public class MacAddressDialogFragment extends DialogFragment {

	public static MacAddressDialogFragment newInstance() {
		return new MacAddressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final DebugPreferences prefs = new DebugPreferences(getActivity());
		final EditText macAddress = new EditText(getActivity());
		macAddress.setSingleLine();
		// Filling the field with the stored value means that pressing OK without editing keeps
		// that value, apart from the trimming.
		macAddress.setText(prefs.getMacAddress());
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.wf__debug_set_macaddress)
				.setView(macAddress)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = macAddress.getText().toString().trim();
						// Blank input is stored as null, so "   " trims to "" and clears the
						// setting, while any other text is stored as trimmed.
						prefs.setMacAddress(text.length() == 0 ? null : text);
					}
				})
				.create();
	}
}
