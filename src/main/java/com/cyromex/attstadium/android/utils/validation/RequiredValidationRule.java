package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * Basic rule to ensure there is some text in the associated view.
 */
public class RequiredValidationRule extends AbsValidationRule<EditText> {

	/**
	 * Only empty text fails; whitespace counts as content.
	 */
	public RequiredValidationRule(EditText view, String message) {
		super(view, message);
	}

	@Override
	public boolean checkIfValid() {
		return !TextUtils.isEmpty(getView().getText());
	}

}
