/*
 * Collects agreement to the terms and a phone number, checks both through a SimpleRuleValidator,
 * and hands the number to AddSweepStakeLoader. The agreement checkbox text carries two clickable
 * spans. One opens a privacy page for a result; that result is kept in mHasAgreed and applied to
 * the checkbox in onResume. The other opens a web page. Ticking the box reveals the phone field,
 * and a submit click either restarts loader 0 with the number or shows the validator's first
 * error. The loader's Boolean result decides whether the screen closes or stays open.
 */
package com.cyromex.attstadium.android.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.io.usermanagement.loaders.AddSweepStakeLoader;
import com.cyromex.attstadium.android.utils.Clickify;
import com.cyromex.attstadium.android.utils.forms.FormPage;
import com.cyromex.attstadium.android.utils.validation.CheckboxValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;
import com.cyromex.attstadium.android.widget.ClickSpan;

/**
 * Lets the user agree to the sweepstakes terms and enter a phone number, then submits both through
 * a loader. The screen finishes with RESULT_OK once the entry is saved.
 */
public class SweepStakesActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FormPage, LoaderManager.LoaderCallbacks<Boolean> {

	/**
	 * Bundle key shared by onClick, which stores the typed number, and onCreateLoader, which reads
	 * it back.
	 */
	private static final String PHONE_NUMBER = "phoneNumber";
	/**
	 * Request codes compared in onActivityResult; of the two, only the privacy code is passed to
	 * startActivityForResult in this class.
	 */
	private static final Integer REQUEST_CODE_PRIVACY_POLICY = 987;
	private static final Integer REQUEST_CODE_SWEEPSTAKES_RULES = 988;

	private Button mSweepStakesButton;
	private CheckBox mAgreementCheckBox;
	private LinearLayout mPhoneNumberLayout;
	private EditText mPhoneNumber;
	private SimpleRuleValidator mValidator;
	
	/**
	 * Set from the result of the page opened for a result and read in onResume, where it can only
	 * tick the checkbox, never untick it.
	 */
	private boolean mHasAgreed = false;
	
	@Override
	protected void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_sweep_stakes);

		mSweepStakesButton = (Button)findViewById(R.id.btn_submit);
		mSweepStakesButton.setOnClickListener(this);
		mAgreementCheckBox = (CheckBox)findViewById(R.id.agree_sweepstakes);
		mAgreementCheckBox.setOnCheckedChangeListener(this);
		
		// Set before the two Clickify calls, which are each given a phrase from the string
		// resources to make clickable within this checkbox's text.
		mAgreementCheckBox.setText(getText(R.string.sweepstakes_agreement));
		// Captured so the anonymous listeners can pass the activity as a Context, because inside
		// them "this" refers to the listener.
		final Activity activity = this;
		Clickify.clickify(mAgreementCheckBox, getString(R.string.clickable_span_privacy_policy), new ClickSpan.OnClickListener() {
			@Override
			public void onClick() 
			{
				String consentText = AttStadiumApplication.getInstance().getAppConfig().getPrivacyText();
				// The privacy text is read from the app config at click time, so it reflects the
				// config as it stands then. The page is opened for a result, so a RESULT_OK from
				// it ticks the checkbox once this screen resumes.
				Intent intent = SettingsInfoActivity.getStartIntent(activity, R.string.settings_privacy, consentText, null, -1, true, R.string.agree);
				startActivityForResult(intent,REQUEST_CODE_PRIVACY_POLICY);
			}
		});
		Clickify.clickify(mAgreementCheckBox, getString(R.string.clickable_span_sweepstake_rules), new ClickSpan.OnClickListener() {
			@Override
			public void onClick() 
			{
				// Started without a request code, so closing the rules page never reaches
				// onActivityResult or changes mHasAgreed.
				final Intent intent = GenericWebViewActivity.getStartIntent(activity, getString(R.string.sweepstakes_rules_url));
				ActivityAnimationHelper.startActivity(activity, intent);
			}
		});
		
		mPhoneNumberLayout = (LinearLayout)findViewById(R.id.sweepstake_phone_number_view);
		mPhoneNumber = (EditText)findViewById(R.id.phone_number);
		
        // Both inputs are covered by one validator, whose outcome isCompleted and getMessage read
        // back on each submit.
        mValidator = new SimpleRuleValidator();
        mValidator.addRule(new CheckboxValidationRule(mAgreementCheckBox, getString(R.string.validation_terms_and_conditions)));
        mValidator.addRule(new RequiredValidationRule(mPhoneNumber, getString(R.string.validation_phone_number_required)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sweep_stakes_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.skip_item:
			// Closes without calling setResult, so the caller sees RESULT_CANCELED unless a result
			// was set earlier.
			finish();
			break;
		}
		// Every item is reported as handled, so no selection reaches the superclass handler.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/* If one of the two help page was accepted populate in */
		if (requestCode == REQUEST_CODE_PRIVACY_POLICY || requestCode == REQUEST_CODE_SWEEPSTAKES_RULES)
		{
			// A non-OK result clears the flag, but onResume then leaves the checkbox as it was
			// rather than unticking it.
			if (resultCode == RESULT_OK)
			{
				mHasAgreed = true;
			}
			else
			{
				mHasAgreed = false;
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Android calls onActivityResult before onResume, so on return from the privacy page the
		// flag is already updated when this runs.
		if (mHasAgreed)
		{
			mAgreementCheckBox.setChecked(mHasAgreed);
		}
		
	}
	
	public Button getSweepStakesButton() {
		return mSweepStakesButton;
	}

	public void setSweepStakesButton(Button mSweepStakesButton) {
		this.mSweepStakesButton = mSweepStakesButton;
	}

	public CheckBox getAgreementCheckBox() {
		return mAgreementCheckBox;
	}

	public void setAgreementCheckBox(CheckBox mAgreementCheckBox) {
		this.mAgreementCheckBox = mAgreementCheckBox;
	}

	public LinearLayout getPhoneNumberLayout() {
		return mPhoneNumberLayout;
	}

	public void setPhoneNumberLayout(LinearLayout phoneNumberLayout) {
		this.mPhoneNumberLayout = phoneNumberLayout;
	}

	public EditText getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(EditText mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	@Override
	public void onClick(View v) {
		if (isCompleted()) {
			final String phoneNumber = mPhoneNumber.getText().toString();
			// Start loader that submits sweepstake
			Bundle b = new Bundle();
			b.putString(PHONE_NUMBER, phoneNumber);
			// restartLoader drops any earlier loader with id 0, so a second click submits the
			// current number instead of delivering an old result.
			getLoaderManager().restartLoader(0, b, this);
		} else {
			Toast.makeText(this, getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The phone field stays hidden while the box is unchecked, so a number can only be typed
		// after agreeing.
		mPhoneNumberLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isCompleted() {
		return mValidator.isValidated();
	}

	@Override
	public String getMessage() {
		// Null when the validator reports no failing rule; otherwise that rule's error text, which
		// onClick shows as a toast.
		return mValidator.getFirstOffendingRule() != null ? mValidator.getFirstOffendingRule().getErrorMessage() : null;
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// args is the bundle built in onClick, so the number submitted is the one present at click
		// time.
		return new AddSweepStakeLoader(this, args.getString(PHONE_NUMBER));
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean data) {
		// An entry that was not saved keeps the screen open, so the user can send it again.
		if (!data) {
			Util.showNoNetworkToast(this);
			return;
		}
		// RESULT_OK tells the caller the entry was saved; it is set before finish so the result is
		// delivered.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
}
