/*
 * Accepts only non-empty text made of lowercase ASCII letters and digits. The one-argument
 * constructor supplies a fixed error message.
 */
package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

public class UsernameValidationRule extends AbsValidationRule<EditText> {

	public UsernameValidationRule(EditText view) {
		super(view, "We only accept letters and numbers as usernames. Please try another username.");
	}

	public UsernameValidationRule(EditText view, String errorMessage) {
		super(view, errorMessage);
	}

	@Override
	public boolean checkIfValid() {
		String target = getView().getText().toString();

		// matches() tests the whole string, so "user1" passes while "User1", "a b" and empty text
		// fail.
		return !TextUtils.isEmpty(target) ? target.matches("^[a-z0-9]*$") : false;
	}

}
