/*
 * Builds a dialog with a fixed title, a fixed message and a single OK button.
 */
package com.weltazo.dallas.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.weltazo.dallas.R;

/**
 * Shows the terms the user agrees to when joining the promotion.
 */
public class TermsAndConditionsDialogueFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Even with a null listener, OK closes the dialog, because AlertDialog buttons dismiss it
		// by default.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.terms_and_conditions)
				.setMessage(R.string.wf_terms_and_conditions_text)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
