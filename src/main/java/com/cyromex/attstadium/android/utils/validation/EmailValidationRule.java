/*
 * Checks an EditText's text against the platform's EMAIL_ADDRESS pattern, and empty text fails
 * without running the matcher. The one-argument constructor supplies a fixed error message.
 */
package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

public class EmailValidationRule extends AbsValidationRule<EditText> {

	public EmailValidationRule(EditText view) {
		super(view, "Email address is not valid.");
	}

	public EmailValidationRule(EditText view, String errorMessage) {
		super(view, errorMessage);
	}

	@Override
	public boolean checkIfValid() {
		String target = getView().getText().toString();

		return !TextUtils.isEmpty(target) ? Patterns.EMAIL_ADDRESS.matcher(target).matches() : false;
	}

}
