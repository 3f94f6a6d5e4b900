/*
 * Shows a message dialog for the profile post, either with a loading spinner and no OK button or
 * with an OK button that hands a stored action string back to the host activity. The message
 * resource, loading flag and action arrive as arguments, and the host must implement
 * onOkClickListener, which onAttach checks.
 */
package com.weltazo.dallas.userprofile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltazo.dallas.R;

public class UserProfilePostDialogueFragment extends DialogFragment {
	
	public static final String MESSAGE = "message";
	public static final String SHOW_LOADING = "loading";
	public static final String CLICK_ACTION = "clickAction";
	
	private View loadingSpinner;
	private Button okButton;
	private TextView postMessage;
	/**
	 * Null when the arguments carry no CLICK_ACTION, as in the loading dialog, whose OK button is
	 * hidden.
	 */
	private String clickAction = "";
	
	public interface onOkClickListener{
		public void onOkClick(String clickAction);
	}
	
	private onOkClickListener onOkClick;
	
	public UserProfilePostDialogueFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceBundle){
		super.onCreate(savedInstanceBundle);
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a message naming the listener if the host does not
			// implement it.
			onOkClick = (onOkClickListener) activity;
		} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() +
						"must implement " + onOkClickListener.class.getSimpleName());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.post_dialogue_fragment, null);
		postMessage = (TextView) view.findViewById(R.id.post_message);
		loadingSpinner = view.findViewById(R.id.loading_spinner);
		okButton = (Button) view.findViewById(R.id.post_ok);
		
		Bundle arguments = getArguments();
		
		// The loading variant hides OK, so only the code that showed it can dismiss it.
		Boolean showLoading = arguments.getBoolean(SHOW_LOADING, false);
		
		if (showLoading) {
			okButton.setVisibility(View.GONE);
			loadingSpinner.setVisibility(View.VISIBLE);
		} else {
			okButton.setVisibility(View.VISIBLE);
			loadingSpinner.setVisibility(View.GONE);
		}
		
		// MESSAGE must hold a string resource id.
		postMessage.setText(arguments.getInt(MESSAGE));
		
		clickAction = arguments.getString(CLICK_ACTION);
		
		okButton.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback so it is gone if the host then
					// finishes.
					dismiss();
					onOkClick.onOkClick(clickAction);
				}
			}
		);
		
		return view;
	}
}
