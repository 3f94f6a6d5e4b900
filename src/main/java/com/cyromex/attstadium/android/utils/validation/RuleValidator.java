package com.cyromex.attstadium.android.utils.validation;

import android.view.View;

import java.util.ArrayList;

/**
 * Workflow for the ValidationRules.<br/><br/>
 * 
 * 1) Setup: Create a new RuleValidator and pass in a validation listener.<br/>
 * 2) For each view you need to validate, create a ValidationRule and add it to the RuleValidator by calling addRule().<br/>
 * 3) Call validate() or validateRuleForView() to run all the rules.<br/>
 * 4) The results of validation is passed back to your listener via two methods.
 * 		onSingleRuleValidated() - called by validateRuleForView() for each rule associated with the given view.
 * 		onRulesValidated() - called after all rules are processed.
 */
public class RuleValidator {

	/**
	 * Holds rules in insertion order. Each run recomputes the state of every rule.
	 */
	private RuleValidatorListener mListener;
	private boolean mDirtyHasInvalidRules;

	private ArrayList<AbsValidationRule<? extends View>> mRules;

	/**
	 * Constructor.  Specify the listener that will be notified of the results of the validation.
	 * @param listener
	 */
	public RuleValidator(RuleValidatorListener listener) {
		mDirtyHasInvalidRules = false;
		mListener = listener;
		mRules = new ArrayList<AbsValidationRule<? extends View>>();
	}

	/**
	 * Adds a new rule to the current field group associated with this validator.
	 * @param newRule
	 */
	public void addRule(AbsValidationRule<? extends View> newRule) {
		mRules.add(newRule);
	}

	/**
	 * Direct access to the list of added rules.
	 * @return
	 */
	public ArrayList<AbsValidationRule<? extends View>> getRules() {
		// This is the live list, so changes to it affect the next run.
		return mRules;
	}

	/**
	 * Triggers the validation process.  Every rule is processed; the RuleValidatorListener is notified through
	 * onSingleRuleValidated() for each rule whose view has the same ID as the given view, and once more through
	 * onRulesValidated() with the overall result.
	 */
	public void validateRuleForView(View v) {
		// Reset so the result reflects only this run.
		mDirtyHasInvalidRules = false;

		for (AbsValidationRule<? extends View> rule : mRules) {
			if (!rule.processRule()) {
				// mark that this ruleValidator has at least one invalid rule
				mDirtyHasInvalidRules = true;
			}

			if (rule.getView().getId() == v.getId()) {
				mListener.onSingleRuleValidated(rule);
			}
		}

		// With no rules, the result is reported as success.
		mListener.onRulesValidated(mDirtyHasInvalidRules ? false : true);
	}

	/**
	 * Processes all rules.  The RuleValidatorListener is not notified of any single rules being validated, only through
	 * onRulesValidated() once all rules have been processed.
	 */
	public void validate() {
		// Listener callbacks are synchronous, so onRulesValidated() has run before this method
		// returns.
		mDirtyHasInvalidRules = false;

		for (AbsValidationRule<? extends View> rule : mRules) {
			if (!rule.processRule()) {
				// mark that this ruleValidator has at least one invalid rule
				mDirtyHasInvalidRules = true;
			}
		}

		mListener.onRulesValidated(mDirtyHasInvalidRules ? false : true);
	}

}
