/*
 * Displays a fixed under-18 message in an untitled dialog with an OK button that dismisses it. The
 * layout also holds a loading spinner, which is hidden so only the message and the button show.
 */
package com.weltazo.dallas.userprofile;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltazo.dallas.R;

/**
 * A dialogue fragment that informs the under age user that they are too young
 * to join.
 */
public class Under18DialogueFragment extends DialogFragment {
	private Button okButton;
	private TextView postMessage;
	private View loadingSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate, before the dialog is built, so the title bar is dropped.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.post_dialogue_fragment, null);
		this.postMessage = (TextView) view.findViewById(R.id.post_message);
		this.okButton = (Button) view.findViewById(R.id.post_ok);

		this.loadingSpinner = view.findViewById(R.id.loading_spinner);

		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Must follow the findViewById calls, because showUnder18 uses the fields they assign.
		showUnder18();
		return view;
	}

	private void showUnder18() {
		this.postMessage.setText(R.string.under_18);
		this.okButton.setVisibility(View.VISIBLE);
		this.loadingSpinner.setVisibility(View.GONE);
	}

}
