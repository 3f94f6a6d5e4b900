/*
 * Second profile page, for email, password and password confirmation. The email and password text
 * go into the shared form bundle under "email" and "password". The confirmation is not stored, but
 * editing it still notifies the host so the match rule is rechecked. Pressing Done on the
 * confirmation field calls clickNext. Any "imageurl" already in the bundle is shown in the profile
 * image.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.SimpleTextWatcher;
import com.cyromex.attstadium.android.utils.forms.FormPage;
import com.cyromex.attstadium.android.utils.validation.EmailValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SameTextValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;

public class FanZoneCreateProfilePage2Fragment extends FanZoneProfilePageFragmentBase implements FormPage{

	private EditText mEmailEditText;

	private EditText mPasswordEditText;

	private EditText mConfirmPasswordEditText;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_profile_page2, container, false);

        mProfileImage = (ImageView) view.findViewById(R.id.iv_profile);
        mProfileImage.setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mEmailEditText = (EditText) view.findViewById(R.id.et_email);
        mPasswordEditText = (EditText) view.findViewById(R.id.et_password);
        mConfirmPasswordEditText = (EditText) view.findViewById(R.id.et_password_confirm);
        mEmailEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mCallback.getFormData().putString("email", s.toString());
				mCallback.onDataChanged(FanZoneCreateProfilePage2Fragment.this);
			}
		});
        mPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mCallback.getFormData().putString("password", s.toString());
				mCallback.onDataChanged(FanZoneCreateProfilePage2Fragment.this);
			}
		});
        mConfirmPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The confirmation lives only in its field; SameTextValidationRule compares the
				// two EditTexts directly.
				mCallback.onDataChanged(FanZoneCreateProfilePage2Fragment.this);
			}
		});
        
        mConfirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_DONE) 
					mCallback.clickNext();            
				 // Returning false leaves the keyboard's default handling of the action in place.
				 return false;
			}
		});
        
		mValidator = new SimpleRuleValidator();
		// Email has only the format rule here, with no separate required rule.
		mValidator.addRule(new EmailValidationRule(mEmailEditText, getString(R.string.validation_email_invalid)));
		mValidator.addRule(new RequiredValidationRule(mPasswordEditText, getString(R.string.validation_password_required)));
		mValidator.addRule(new RequiredValidationRule(mConfirmPasswordEditText, getString(R.string.validation_confirm_password_required)));
		// Added last, so a mismatch is reported only after the email and both required checks
		// pass.
		mValidator.addRule(new SameTextValidationRule(mPasswordEditText, mConfirmPasswordEditText, getString(R.string.validation_passwords_dont_match)));
		
		// Reads the bundle through mCallback, so the callback must already be set when the view is
		// created.
		String imageURL = mCallback.getFormData().getString("imageurl");
		if(imageURL != null){
			setImageViewWithURL(imageURL);
		}
		
		return view;
    }

}
