/*
 * Shows an alert with a title, a message and one button. All three texts, plus a flag, travel in
 * fragment arguments that Builder fills, so the dialog can be rebuilt from them after recreation.
 * By default, dismissing it finishes the host activity.
 */
package com.weltazo.dallas;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class ErrorDialog extends DialogFragment {
	/**
	 * Argument keys shared by Builder.build and the dialog's callbacks; both sides must use the
	 * same strings.
	 */
	private static final String ERROR_FINISH_ARG = "finisheActivity";
	private static final String ERROR_BUTTON_ARG = "button";
	private static final String ERROR_TEXT_ARG = "text";
	private static final String ERROR_TITLE_ARG = "title";
	private static final String TAG = "error";
	
	public ErrorDialog() {
		super();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A missing flag counts as true, so the activity finishes unless told otherwise.
		if(getArguments().getBoolean(ERROR_FINISH_ARG, true)) {
			getActivity().finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		String title = args.getString(ERROR_TITLE_ARG);
		String text = args.getString(ERROR_TEXT_ARG);
		String buttonText = args.getString(ERROR_BUTTON_ARG);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(text);
		// A null listener makes the button just dismiss the dialog, which reaches onDismiss above.
		builder.setPositiveButton(buttonText, null);

		return builder.create();
	}

	
	public static class Builder {
		private String title = null;
		private String text = null;
		private String buttonText = null;
		/**
		 * Matches the default read in onDismiss.
		 */
		private boolean finishActivity = true;
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setText(String errorText) {
			this.text = errorText;
			return this;
		}

		/**
		 * Resource ids are resolved at once through the builder's context, so only the resulting
		 * strings go into the arguments.
		 */
		public Builder setText(int stringId) {
			this.text = context.getString(stringId);
			return this;
		}

		public Builder setTitle(int stringId) {
			this.title = context.getString(stringId);
			return this;
		}

		public Builder setButtonText(int buttonTextId) {
			this.buttonText = context.getString(buttonTextId);
			return this;
		}

		public Builder setFinishActivityOnDissmis(boolean value) {
			this.finishActivity = value;
			return this;
		}

		public ErrorDialog build() {
			ErrorDialog fragment = new ErrorDialog();
			Bundle args = new Bundle();
			args.putString(ERROR_TITLE_ARG, this.title);
			args.putString(ERROR_TEXT_ARG, this.text);
			// Without setButtonText, the button shows R.string.ok.
			args.putString(ERROR_BUTTON_ARG,
					buttonText == null ? context.getString(R.string.ok)
							: buttonText);
			args.putBoolean(ERROR_FINISH_ARG, finishActivity);
			fragment.setArguments(args);
			return fragment;
		}

		/**
		 * Builds the fragment and shows it under the tag "error".
		 */
		public ErrorDialog show(FragmentManager fm) {
			ErrorDialog fragment = this.build();
			fragment.show(fm, TAG);
			return fragment;
		}
	}
}
