package com.cyromex.attstadium.android.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * Provides a way to validate that two fields have the same contents.
 * <br/><br/>
 * If the second field must also not be empty then use the ConfirmPasswordValidationRule instead.
 */
public class SameTextValidationRule extends AbsValidationRule<EditText> {

	private EditText mAnotherView;

	public SameTextValidationRule(EditText view, EditText anotherView, String message) {
		super(view, message);
		mAnotherView = anotherView;
	}

	public EditText getConfirmEditText() {
		return mAnotherView;
	}

	@Override
	public boolean checkIfValid() {
		// Compares content, not object identity.
		return TextUtils.equals(getView().getText(), mAnotherView.getText());
	}

}
