package com.weltazo.dallas.userprofile;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A date picker that offers no day after today.
 */
class NoFutureDatesDatePickerDialogue extends DatePickerDialog {

	NoFutureDatesDatePickerDialogue(Context context, OnDateSetListener listener, int year,
			int month, int day) {
		super(context, listener, year, month, day);
		getDatePicker().setMaxDate(System.currentTimeMillis());
	}
}
