/*
 * Passes only when the checkbox is ticked, reading the view's current state on every check.
 */
package com.cyromex.attstadium.android.utils.validation;

import android.widget.CheckBox;

public class CheckboxValidationRule extends AbsValidationRule<CheckBox> {

	public CheckboxValidationRule(CheckBox view, String message) {
		super(view, message);
	}

	@Override
	public boolean checkIfValid() {
		return getView().isChecked();
	}

}
