/*
 * Shows a date picker dialog and passes the chosen date to the host activity. The dialog starts at
 * the date given by the year, month and day argument keys, or at today's date when there are no
 * arguments. onCreate fixes the initial date and onAttach binds the host as the listener.
 * onCreateDialog builds the dialog with this fragment as its callback, and onDateSet forwards the
 * picked date.
 */
package com.weltazo.dallas.userprofile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String INITIAL_YEAR = "year";
    public static final String INITIAL_MONTH = "month";
    public static final String INITIAL_DAY =  "day";
	
	public interface OnDobSetListener {
		void OnDobSet(int year, int month, int day);
	}

	private int initialYear;
	private int initialMonth;
	private int initialDay;

	private OnDobSetListener dateListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		Calendar calendar = Calendar.getInstance();

		// When arguments exist, each missing key falls back to its own constant; without arguments
		// the current date is used, with Calendar.MONTH counting from zero.
		if (extras != null) {
			initialYear = extras.getInt(INITIAL_YEAR, 1);
			initialMonth = extras.getInt(INITIAL_MONTH, 2);
			initialDay = extras.getInt(INITIAL_DAY, 5);
		} else{
		    initialYear = calendar.get(Calendar.YEAR);
		    initialMonth = calendar.get(Calendar.MONTH);
		    initialDay = calendar.get(Calendar.DAY_OF_MONTH);
		}

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    // The host must implement OnDobSetListener; otherwise attaching fails with a
	    // ClassCastException that names the interface.
	    try {
	        this.dateListener = (OnDobSetListener)activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + "must implement " + OnDobSetListener.class.getSimpleName());
	    }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		return new NoFutureDatesDatePickerDialogue(getActivity(), this, initialYear, initialMonth, initialDay);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Forwards the values unchanged, so month keeps the picker's zero-based numbering.
		this.dateListener.OnDobSet(year, month, day);
	}
}
