package com.cyromex.attstadium.android.utils.validation;

import android.view.View;

/**
 * Base for rules that validate one view. Each rule keeps the result of its last run so it can be
 * read later without running the rule again.
 */
public abstract class AbsValidationRule<T extends View> {

	private T mView;
	private String mErrorMessage;

	private boolean mWasValidLastCheck;

	public AbsValidationRule(T view, String message) {
		mWasValidLastCheck = false;
		mView = view;
		mErrorMessage = message;

		// RuleValidator matches rules to views by ID, so a view without an ID is
		// rejected here.
		if (mView.getId() == View.NO_ID) {
			throw new RuntimeException("Views used for validation must have a unique ID assigned to them.");
		}
	}

	/**
	 * Direct access to the underlying view for this rule.
	 * @return
	 */
	public T getView() {
		return mView;
	}

	/**
	 * The message associated with this rule.
	 * @return
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Most recent "valid" state for this rule.
	 * @return
	 */
	public boolean isValid() {
		// False until processRule() or setValid() has been called.
		return mWasValidLastCheck;
	}

	/**
	 * Allows manual setting of the valid state.
	 * @param valid
	 */
	public void setValid(boolean valid) {
		mWasValidLastCheck = valid;
	}

	/**
	 * Run this rule.  Returns {@code true} if valid.
	 * @return - if rule is valid
	 */
	public boolean processRule() {
		boolean valid = checkIfValid();

		setValid(valid);

		return valid;
	}

	/**
	 * Implement this method for each rule, basing the validation on the contents of the associated view.
	 * @return - if rule is valid
	 */
	public abstract boolean checkIfValid();

}
