package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * Same rules as SameTextValidationRule, but the confirm field must not be empty.
 */
public class ConfirmPasswordValidationRule extends SameTextValidationRule {

	public ConfirmPasswordValidationRule(EditText view, EditText anotherView, String message) {
		super(view, anotherView, message);
	}

	@Override
	public boolean checkIfValid() {
		// Empty confirm text fails before the texts are compared, so two empty fields do not pass.
		return !TextUtils.isEmpty(getConfirmEditText().getText()) && super.checkIfValid();
	}

}
