package com.cyromex.attstadium.android.utils.validation;

import android.view.View;

import java.util.ArrayList;

/**
 * Simple methods to run validation on an ArrayList of ValidationRules.
 * 
 */
public class SimpleRuleValidator implements RuleValidatorListener {

	boolean mAllValid;

	RuleValidator mValidator;

	public SimpleRuleValidator() {
		super();
		mValidator = new RuleValidator(this);
	}

	/**
	 * Runs all the ValidationRules added to the validator and returns an overall valid state.
	 * @return
	 */
	public boolean isValidated() {
		mValidator.validate();

		// Set by onRulesValidated() during validate() above.
		return mAllValid;
	}

	public void addRule(AbsValidationRule<? extends View> newRule) {
		mValidator.addRule(newRule);
	}

	/**
	 * Direct access to the list of added rules.
	 * @return
	 */
	public ArrayList<AbsValidationRule<? extends View>> getRules() {
		return mValidator.getRules();
	}

	@Override
	public void onSingleRuleValidated(AbsValidationRule<? extends View> singleRule) {

	}

	@Override
	public void onRulesValidated(boolean success) {
		mAllValid = success;
	}

	/**
	 * If validation failed for a single rule, this methods returns the offending rule. If validation was a full success, null will be returned.
	 * @return
	 */
	public AbsValidationRule<? extends View> getFirstOffendingRule() {

		for (AbsValidationRule<? extends View> rule : mValidator.getRules()) {
			if (!rule.isValid()) {
				return rule;
			}
		}

		return null;
	}

}
