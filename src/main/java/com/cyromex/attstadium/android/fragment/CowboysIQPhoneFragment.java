/*
 * Collects a phone number on a form page that also needs an agreement checkbox ticked, and hands
 * the result to the host activity through IQPhoneListener. onViewCreated wires the start button,
 * turns parts of the checkbox label into links to the privacy text and the sweepstakes rules, and
 * builds a validator with a checkbox rule and a required-phone rule. Tapping start validates the
 * form: on success the number goes to onSubmitPhone, otherwise the failing rule's message is shown
 * as a toast. Accepting the privacy screen ticks the checkbox, and the skip menu item calls
 * onSkip.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.GenericWebViewActivity;
import com.cyromex.attstadium.android.activity.SettingsInfoActivity;
import com.cyromex.attstadium.android.utils.Clickify;
import com.cyromex.attstadium.android.utils.forms.FormPage;
import com.cyromex.attstadium.android.utils.validation.CheckboxValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;
import com.cyromex.attstadium.android.widget.ClickSpan;

public class CowboysIQPhoneFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FormPage {
	private static final String PHONE_NUMBER = "phoneNumber";
	/**
	 * Lets onActivityResult recognise the result coming back from the privacy screen.
	 */
	private static final Integer REQUEST_CODE_PRIVACY_POLICY = 987;

	/**
	 * The host activity acting as listener. It stays null if the host does not implement
	 * IQPhoneListener, and every call site checks for that.
	 */
	private IQPhoneListener mCallback;
	private EditText mPhoneNumber;

	private SimpleRuleValidator mValidator;

	/**
	 * @return a new instance of this fragment.
	 */
	public static CowboysIQPhoneFragment getInstance() {
		return new CowboysIQPhoneFragment();
	}

	/**
	 * The Fragment life cycle methods
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_iq_phone, container, false);
		return v;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		mPhoneNumber = (EditText) view.findViewById(R.id.edt_iq_phone);

		view.findViewById(R.id.btn_iq_start).setOnClickListener(this);

		final CheckBox agreementCheckBox = (CheckBox) view.findViewById(R.id.cb_iq_agree);
		agreementCheckBox.setOnCheckedChangeListener(this);

		// Setup clickable terms
		Clickify.clickify(agreementCheckBox, getString(R.string.clickable_span_privacy_policy), new ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				final String consentText = AttStadiumApplication.getInstance().getAppConfig().getPrivacyText();
				// Opens the privacy text with an agree button. Its result comes back to
				// onActivityResult under REQUEST_CODE_PRIVACY_POLICY.
				final Intent intent = SettingsInfoActivity.getStartIntent(getActivity(), R.string.settings_privacy, consentText, null, -1, true, R.string.agree);
				startActivityForResult(intent, REQUEST_CODE_PRIVACY_POLICY);
			}
		});

		// Setup clickable sweeps take rules
		Clickify.clickify(agreementCheckBox, getString(R.string.clickable_span_sweepstake_rules), new ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				final Intent intent = GenericWebViewActivity.getStartIntent(getActivity(), getString(R.string.sweepstakes_rules_url));
				ActivityAnimationHelper.startActivity(getActivity(), intent);
			}
		});

		mValidator = new SimpleRuleValidator();
		mValidator.addRule(new CheckboxValidationRule(agreementCheckBox, getString(R.string.validation_terms_and_conditions)));
		mValidator.addRule(new RequiredValidationRule(mPhoneNumber, getString(R.string.validation_phone_number_required)));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the privacy screen counts as agreement and ticks the box. The getView
		// check skips this when the view no longer exists.
		if (requestCode == REQUEST_CODE_PRIVACY_POLICY && resultCode == Activity.RESULT_OK && getView() != null) {
			((CheckBox) getView().findViewById(R.id.cb_iq_agree)).setChecked(true);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sweep_stakes_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.skip_item) {
			if (mCallback != null) {
				mCallback.onSkip();
			}
			handled = true;
		}
		// Only the skip item is consumed here, even when no listener is set. Other items go to the
		// default handling.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if (isCompleted()) {
			// The number is passed as typed, with no trimming or formatting in this method.
			String phoneNumber = mPhoneNumber.getText()
					.toString();

			if (mCallback != null) {
				mCallback.onSubmitPhone(phoneNumber);
			}
		} else {
			Toast.makeText(getActivity(), getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public boolean isCompleted() {
		return mValidator.isValidated();
	}

	@Override
	public String getMessage() {
		// Null when no rule fails, otherwise the error message of the rule the validator reports
		// first.
		return mValidator.getFirstOffendingRule() != null ? mValidator.getFirstOffendingRule().getErrorMessage() : null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A host that lacks IQPhoneListener throws ClassCastException here. It is printed and
			// mCallback stays null, so the form still shows, but start and skip reach no listener.
			mCallback = (IQPhoneListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface IQPhoneListener {
		void onSkip();
		void onSubmitPhone(String phoneNumber);
	}

}
