package com.cyromex.attstadium.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.cyromex.attstadium.android.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A simple dialog for picking a month and a year.
 * <p>
 * The set listener, if one has been set, is notified when the done button is
 * pressed and when the dialog stops.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		NumberPicker.OnValueChangeListener {

	private final static String MONTH = "month";
	private final static String YEAR = "year";

	private final OnDateSetListener mCallBack;

	/**
	 * The callback used to indicate the user is done filling in the month and
	 * year.
	 */
	public interface OnDateSetListener {

		/**
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11) for compatibility with
		 *            {@link Calendar}.
		 */
		void onDateSet(int year, int monthOfYear);
	}

	private final Calendar mCalendar;
	private final NumberPicker mMonthPicker;
	private final NumberPicker mYearPicker;
	private boolean mTitleNeedsUpdate = true;

	private String[] mMonthNames;

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 */
	public DatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear) {
		// Theme 0 lets AlertDialog resolve its default dialog theme.
		this(context, 0, callBack, year, monthOfYear);
	}

	/**
	 * @param context
	 *            The context the dialog is to run in.
	 * @param theme
	 *            the theme to apply to this dialog
	 * @param callBack
	 *            How the parent is notified that the date is set.
	 * @param year
	 *            The initial year of the dialog.
	 * @param monthOfYear
	 *            The initial month of the dialog.
	 */
	public DatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear) {
		super(context, theme);
		mCallBack = callBack;
		mCalendar = Calendar.getInstance();

		// This is the themed context, so the button text and the inflated layout follow the dialog
		// theme.
		final Context themeContext = getContext();
		setButton(DialogInterface.BUTTON_POSITIVE,
				themeContext.getText(R.string.date_time_done), this);
		setIcon(0);

		final LayoutInflater inflater = (LayoutInflater) themeContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.widget_fanzone_datepicker,
				null);
		setView(view);

		mMonthPicker = (NumberPicker) view.findViewById(R.id.numberPickerMonth);
		mYearPicker = (NumberPicker) view.findViewById(R.id.numberPickerYear);

		// initialize state
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		// Full month names in the default locale. getMonths returns 13 entries, so copying up to
		// max + 1 = 12 (exclusive) drops the trailing one.
		mMonthNames = new DateFormatSymbols().getMonths();

		String[] displayedMonths = Arrays.copyOfRange(mMonthNames,
				mMonthPicker.getMinValue(), mMonthPicker.getMaxValue() + 1);
		mMonthPicker.setDisplayedValues(displayedMonths);

		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		mYearPicker.setMaxValue(currentYear);
		// The range covers 121 years, ending at the current year.
		mYearPicker.setMinValue(currentYear - 120);

		mMonthPicker.setOnValueChangedListener(this);
		mYearPicker.setOnValueChangedListener(this);

		// set the year and month
		mYearPicker.setValue(year);
		mMonthPicker.setValue(monthOfYear);

		// setValue does not fire onValueChange, so the first title is set explicitly here.
		updateTitle(year, monthOfYear);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tryNotifyDateSet();
	}

	@Override
	public void onValueChange(NumberPicker view, int oldVal, int newVal) {
		updateTitle(mYearPicker.getValue(), mMonthPicker.getValue());
	}

	/**
	 * Sets the values shown by the pickers.
	 * 
	 * @param year
	 *            The year to show.
	 * @param monthOfYear
	 *            The month to show.
	 */
	public void updateDate(int year, int monthOfYear) {
		mYearPicker.setValue(year);
		mMonthPicker.setValue(monthOfYear);
		updateTitle(mYearPicker.getValue(), mMonthPicker.getValue());
	}

	private void tryNotifyDateSet() {
		if (mCallBack != null) {
			// Clearing focus commits any value still being typed into a picker before the values
			// are read.
			mYearPicker.clearFocus();
			mMonthPicker.clearFocus();
			mCallBack.onDateSet(mYearPicker.getValue(), mMonthPicker.getValue());
		}
	}

	@Override
	protected void onStop() {
		// The date is also reported when the dialog stops, so closing it without Done still
		// delivers it. After Done, the listener is called twice.
		tryNotifyDateSet();
		super.onStop();
	}

	private void updateTitle(int year, int month) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		// The day is pinned to 1 so the month cannot roll over. For example, on the 31st, setting
		// February would become March.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);

		// Shows only the month and the year.
		String title = DateUtils.formatDateTime(getContext(),
				mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_NO_MONTH_DAY);

		setTitle(title);
		mTitleNeedsUpdate = true;

	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt(YEAR, mYearPicker.getValue());
		state.putInt(MONTH, mMonthPicker.getValue());
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		final int year = savedInstanceState.getInt(YEAR);
		final int month = savedInstanceState.getInt(MONTH);
		// Missing keys read as 0.
		mMonthPicker.setValue(month);
		mYearPicker.setValue(year);
	}

}
