package com.cyromex.attstadium.android.utils.validation;

import android.view.View;

/**
 * Receives results from RuleValidator on the calling thread.
 */
public interface RuleValidatorListener {

	/**
	 * Called after each rule object is processed.
	 * @param singleRule - the ValidationRule that was processed
	 */
	public void onSingleRuleValidated(AbsValidationRule<? extends View> singleRule);

	/**
	 * Called after all rules have been processed.
	 * @param success - {@code true} if all rules are valid.  {@code false} otherwise.
	 */
	public void onRulesValidated(boolean success);
}
