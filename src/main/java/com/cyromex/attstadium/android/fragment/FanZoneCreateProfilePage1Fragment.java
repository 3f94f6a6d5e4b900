/*
 * Collects the first page of fan-zone profile data: username, first and last name, gender, birth
 * month and a media-consent choice. Text and gender edits are copied into the shared form bundle
 * from mCallback, and each edit calls onDataChanged so the host can recheck the page. The birth
 * date is chosen with a month/year picker that opens when the date field gains focus. The picked
 * value is written back as MM/yyyy text, which the over-eighteen rule parses with the same
 * formatter. A link in the consent label opens the consent form for a result; the answer is stored
 * in onActivityResult and applied to the checkbox in onResume.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.SettingsInfoActivity;
import com.cyromex.attstadium.android.utils.Clickify;
import com.cyromex.attstadium.android.utils.SimpleTextWatcher;
import com.cyromex.attstadium.android.utils.validation.OverEighteenValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;
import com.cyromex.attstadium.android.utils.validation.UsernameValidationRule;
import com.cyromex.attstadium.android.widget.ClickSpan;
import com.cyromex.attstadium.android.widget.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FanZoneCreateProfilePage1Fragment extends FanZoneProfilePageFragmentBase {

	private EditText mUsernameEditText;

	private EditText mFirsNameEditText;

	private EditText mLastNameEditText;

	private RadioGroup mGenderGroup;

	private EditText mDobEditText;

	private CheckBox mUseMyPhotoCheckbox;

	private TextView mUseMyPhotoTextView;
    
    /**
     * The picker listener, displayDatePicker and OverEighteenValidationRule all share this
     * formatter, so stored text, the picker's starting month and the age check agree on one
     * format; March 1990 is written as "03/1990".
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/yyyy");
	
	/**
	 * Identifies the consent form's result when it comes back in onActivityResult.
	 */
	private static final int REQUEST_CODE_MEDIA_CONSENT = 1155;
	/**
	 * Stays false until a consent result has arrived, and until then onResume leaves the checkbox
	 * as the user set it.
	 */
	private boolean mOpenedConsentForm = false;
	private boolean mHasAgreed;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_profile_page1, container, false);

        mUsernameEditText = (EditText) view.findViewById(R.id.et_username);
        mFirsNameEditText = (EditText) view.findViewById(R.id.et_firstname);
        mLastNameEditText = (EditText) view.findViewById(R.id.et_lastname);
		mDobEditText = (EditText) view.findViewById(R.id.et_dob);
		mGenderGroup = (RadioGroup) view.findViewById(R.id.rb_group);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		
		mProfileImage = (ImageView) view.findViewById(R.id.iv_profile);
		mProfileImage.setOnClickListener(this);

		// Each text watcher copies the field's whole current text into the shared bundle under its
		// own key, then notifies the host so completion is re-evaluated.
		mUsernameEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mCallback.getFormData().putString("username", s.toString());
				mCallback.onDataChanged(FanZoneCreateProfilePage1Fragment.this);
			}
		});
		
		mFirsNameEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mCallback.getFormData().putString("firstname", s.toString());
				mCallback.onDataChanged(FanZoneCreateProfilePage1Fragment.this);
			}
		});
		
		mLastNameEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mCallback.getFormData().putString("lastname", s.toString());
				mCallback.onDataChanged(FanZoneCreateProfilePage1Fragment.this);
			}
		});
			 
		// Focus rather than a click opens the picker, so moving into the field by any means shows
		// it.
		mDobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(view == mDobEditText && hasFocus==true){
					displayDatePicker();
				}
				
			}
		});
		
		// Also fires when the picker's listener sets the text, so picked dates reach the bundle
		// under "dob" through this watcher.
		mDobEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				mCallback.getFormData().putString("dob", s.toString());
				mCallback.onDataChanged(FanZoneCreateProfilePage1Fragment.this);
			}
		});
		
		
		mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Starts from the male string, so a checkedId matching neither button, such as -1
				// when the group is cleared, still stores male.
				String gender = getString(R.string.gender_male);
				switch(checkedId) {
					case R.id.rb_male:
						gender = getString(R.string.gender_male);
						break;
					case R.id.rb_female:
						gender = getString(R.string.gender_female);
						break;
				}
				
				mCallback.getFormData().putString("gender", gender);
				mCallback.onDataChanged(FanZoneCreateProfilePage1Fragment.this);
			}
		});
		
		mUseMyPhotoCheckbox = (CheckBox) view.findViewById(R.id.cb_use_my_photo);
		mUseMyPhotoTextView = (TextView) view.findViewById(R.id.tv_use_my_photo);		
		
		// The label text is set before Clickify runs so the substring it turns into a link is
		// already present.
		mUseMyPhotoTextView.setText(getText(R.string.i_agree_to_these_terms_conditions));
		ClickSpan.OnClickListener clickListener = new ClickSpan.OnClickListener() {
			@Override
			public void onClick() {
				String sourceUrl = AttStadiumApplication.getInstance().getAppConfig().getMediaConsentFormUrl();
				// A missing or empty URL in the app config shows a short toast and opens nothing.
				if (sourceUrl == null || sourceUrl.equals("")) {
					Toast.makeText(getActivity(), "Can't open media consent form.", Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = SettingsInfoActivity.getStartIntent(getActivity(), R.string.settings_media_consent, null, sourceUrl, -1, true, R.string.agree);
				// Started for a result so the consent screen's outcome returns to onActivityResult
				// under REQUEST_CODE_MEDIA_CONSENT.
				startActivityForResult(intent, REQUEST_CODE_MEDIA_CONSENT);
			}
		};
		
	    Clickify.clickify(mUseMyPhotoTextView, getString(R.string.clickable_span_media_consent), clickListener);		
		
		mUseMyPhotoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only records the boolean; unlike the text fields it does not call onDataChanged,
				// so toggling does not trigger a completion recheck.
				mCallback.getFormData().putBoolean("usemyphoto", isChecked);
			}	
		});
		
		// Rules are added in screen order and getMessage reports the first failing one, so an
		// empty username shows the required message before the format message.
		mValidator = new SimpleRuleValidator();
		mValidator.addRule(new RequiredValidationRule(mUsernameEditText, getString(R.string.validation_username_required)));
		mValidator.addRule(new UsernameValidationRule(mUsernameEditText, getString(R.string.validation_username_format)));
		mValidator.addRule(new RequiredValidationRule(mFirsNameEditText, getString(R.string.validation_firstname_required)));
		mValidator.addRule(new RequiredValidationRule(mLastNameEditText, getString(R.string.validation_lastname_required)));
		mValidator.addRule(new RequiredValidationRule(mDobEditText, getString(R.string.validation_dob_required)));
		// Parses the MM/yyyy text with mDateFormat, the same format the picker writes.
		mValidator.addRule(new OverEighteenValidationRule(mDobEditText, mDateFormat, getString(R.string.validation_over_eighteen)));
		
        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		
		// The stored result is applied here once the fragment is resumed. Setting the checkbox
		// fires its listener, which records "usemyphoto" in the bundle. A declined form unchecks
		// the box even if the user had checked it.
		if (mOpenedConsentForm ==  true) {
			mUseMyPhotoCheckbox.setChecked(mHasAgreed);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result code other than RESULT_OK, including backing out of the screen, counts as not
		// agreeing.
		if (requestCode == REQUEST_CODE_MEDIA_CONSENT) {
			mOpenedConsentForm = true;			
			if (resultCode == Activity.RESULT_OK) {
				mHasAgreed = true;
			} else {
				mHasAgreed = false;
			}
		}
	}
	
	@Override
	public boolean isCompleted() {
		return mValidator.isValidated();
	}

	@Override
	public String getMessage() {
		// Returns null when every rule passes, otherwise the error text of the first rule that
		// fails.
		return mValidator.getFirstOffendingRule() != null ? mValidator.getFirstOffendingRule().getErrorMessage(): null;
	}
	
	/**
	 * The picker gives only a year and a zero-based Calendar month, so the day is fixed at 1; year
	 * 1990 with month 2 formats as "03/1990".
	 */
	DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(int year, 
				int monthOfYear){
			Calendar date = Calendar.getInstance();
			date.set(Calendar.YEAR, year);
			date.set(Calendar.MONTH, monthOfYear);			
			date.set(Calendar.DAY_OF_MONTH, 1);  //simply set to the first of the month since we don't know the day
            mDobEditText.setText(mDateFormat.format(date.getTime()));			
		}
	}; 
	
	/**
	 * The picker starts at the current month, or at the month parsed from existing field text.
	 * Unparsable text is logged and the current month is kept.
	 */
	private void displayDatePicker() {
        Calendar today = Calendar.getInstance();
        if(mDobEditText.getText().length()>0) {
        	try {
				Date setDate = mDateFormat.parse(mDobEditText.getText().toString());
				if(setDate!=null){
					today.setTime(setDate);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
		new DatePickerDialog(getActivity(), R.style.FanzoneBirthDateDialogStyle, mDateListener, today.get(Calendar.YEAR), today.get(Calendar.MONTH)).show();
	}
	
	/**
	 * Computes the current year minus the given year, then subtracts one when the current month
	 * index is lower than the given month. With month 2 of 2000 given, month 1 of 2020 yields 19
	 * and month 2 of 2020 yields 20.
	 */
	public int getAge(int year, int month) {
	    GregorianCalendar cal = new GregorianCalendar();
	    int y, m;
	    y = cal.get(Calendar.YEAR);// current year
	    m = cal.get(Calendar.MONTH);// current month
	    cal.set(Calendar.YEAR, year);
	    cal.set(Calendar.MONTH, month);
	    int age = y - cal.get(Calendar.YEAR);
	    if(m<cal.get(Calendar.MONTH)) {
	        age--;
	    }
	    return age;
	}
}
