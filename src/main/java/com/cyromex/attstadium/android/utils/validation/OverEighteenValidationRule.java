/*
 * Parses the EditText's text as a date with the supplied SimpleDateFormat. The rule passes only if
 * getAge counts at least 18 whole years from that date to today, so exactly 18 passes.
 */
package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OverEighteenValidationRule extends AbsValidationRule<EditText> {

	private SimpleDateFormat mDateFormat;

	public OverEighteenValidationRule(EditText view) {
		super(view, "We only accept letters and numbers as usernames. Please try another username.");
	}

	public OverEighteenValidationRule(EditText view, SimpleDateFormat format, String errorMessage) {
		super(view, errorMessage);
		mDateFormat = format;
	}

	@Override
	public boolean checkIfValid() {
		boolean isOldEnough = false;
		String target = getView().getText().toString();

		// Empty text, text that fails to parse and a missing format all count as not old enough.
		if (!TextUtils.isEmpty(target) && mDateFormat != null) {

			Date setDate;
			try {
				setDate = mDateFormat.parse(target);
				isOldEnough = getAge(setDate) >= 18;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return isOldEnough;
	}

	/**
	 * Reads today's year, month and day before setTime overwrites the same calendar with the
	 * birthdate, so this order matters. It subtracts the years and takes one off while this year's
	 * birthday is still ahead. Example: born in June and checked in May twenty years later gives a
	 * = 20, the month test fires, and the result is 19. Checked later in June, on or after the
	 * birth day, it stays 20.
	 */
	public int getAge(Date birthdate) {
		GregorianCalendar cal = new GregorianCalendar();
		int y, m, d, a;

		y = cal.get(Calendar.YEAR);
		m = cal.get(Calendar.MONTH);
		d = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(birthdate);
		a = y - cal.get(Calendar.YEAR);
		// birthday not reached yet this year
		if ((m < cal.get(Calendar.MONTH))
				|| (m == cal.get(Calendar.MONTH) && d < cal.get(Calendar.DAY_OF_MONTH))) {
			a--;
		}

		return a;
	}

}
