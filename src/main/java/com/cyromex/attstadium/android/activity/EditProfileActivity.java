/*
 * Edits the signed-in user's profile and sends only the fields the user actually changed. Each
 * input's listener writes its latest value into mBundle under a fixed key. Pressing submit runs
 * the validator over the form first. If anything changed, EditAccountInfoLoader receives the
 * bundle through the loader callbacks and the activity closes when the loader finishes. Password
 * fields are hidden for Facebook logins. The photo checkbox can also be ticked by agreeing on a
 * consent page opened for result.
 */
package com.cyromex.attstadium.android.activity;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.usermanagement.UserManagementApi;
import com.cyromex.attstadium.android.io.usermanagement.loaders.EditAccountInfoLoader;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.cyromex.attstadium.android.utils.Clickify;
import com.cyromex.attstadium.android.utils.SimpleTextWatcher;
import com.cyromex.attstadium.android.utils.forms.FormPage;
import com.cyromex.attstadium.android.utils.validation.OverEighteenValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SameTextValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;
import com.cyromex.attstadium.android.widget.ClickSpan;
import com.cyromex.attstadium.android.widget.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, FormPage, LoaderManager.LoaderCallbacks<Void> {
    /**
     * Read in onOptionsItemSelected: when true, up behaves like back.
     */
    private static final String ARG_OVERRIDE_UP_BUTTON_BEHAVIOUR = "override_up_button_behaviour";

    /**
     * Identifies the consent page's result in onActivityResult.
     */
    private static final int REQUEST_CODE_MEDIA_CONSENT = 1155;

    private EditText mFirsNameEditText;
    private EditText mLastNameEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private EditText mDobEditText;
    private RadioGroup mGenderGroup;
    private Button mSubmitButton;
    private CheckBox mUseMyPhotoCheckbox;
    /**
     * Holds only edited fields, under the keys firstName, lastName, password, dateOfBirth, gender
     * and isProfileImagePublic. Submit does nothing but show a toast while it is empty.
     */
    private Bundle mBundle;

    private SimpleRuleValidator mValidator;


    /**
     * Month and year only. The picker output, the date parsing in displayDatePicker and the
     * over-eighteen rule all share this format, for example "05/1990".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/yyyy", Locale.getDefault());
    private DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(int year, int monthOfYear) {
            Calendar date = Calendar.getInstance();
            // The day is set to 1 before the month so the current day cannot overflow. On the
            // 31st, choosing February would otherwise roll over and format as March.
            date.set(Calendar.DAY_OF_MONTH, 1);
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);

            // monthOfYear is zero-based, as Calendar.MONTH expects, so year 1990 with month 4
            // formats as "05/1990" and is stored as dateOfBirth.
            String dateString = mDateFormat.format(date.getTime());
            mDobEditText.setText(dateString);
            mBundle.putString("dateOfBirth", dateString);
        }
    };

    private ProgressDialog mProgressDialog;


    public static Intent getStartIntent(Context context, boolean overrideUpButtonBehaviour) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra(ARG_OVERRIDE_UP_BUTTON_BEHAVIOUR, overrideUpButtonBehaviour);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_edit_account);

        User user = AttStadiumApplication.getInstance().getUserManagementApi().getUser();
        mBundle = new Bundle();

        mFirsNameEditText = (EditText) findViewById(R.id.et_firstname);
        if (user.getPublicData().getFirstName() != null)
            mFirsNameEditText.setText(user.getPublicData().getFirstName());
        // Added after the prefill, so loading the saved name does not count as a change; only the
        // user's edits reach mBundle.
        mFirsNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mBundle.putString("firstName", s.toString());
            }
        });

        mLastNameEditText = (EditText) findViewById(R.id.et_lastname);
        if (user.getPublicData().getLastName() != null)
            mLastNameEditText.setText(user.getPublicData().getLastName());
        mLastNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mBundle.putString("lastName", s.toString());
            }
        });

        mPasswordEditText = (EditText) findViewById(R.id.et_password);
        mConfirmPasswordEditText = (EditText) findViewById(R.id.et_confirm_password);

        // For Facebook logins the password fields are hidden and get no watcher, so a password
        // never enters the bundle.
        if (AttStadiumApplication.getInstance().getUserManagementApi().getLoginType() == UserManagementApi.LoginType.LoginTypeFacebook) {
            mPasswordEditText.setVisibility(View.GONE);
            mConfirmPasswordEditText.setVisibility(View.GONE);
        } else {

            // Both fields are prefilled, so the same-text rule passes until one of them is edited.
            // Only the first field has a watcher, so editing only the confirmation does not
            // register a change.
            if (user.getPassword() != null) {
                mPasswordEditText.setText(user.getPassword());
                mConfirmPasswordEditText.setText(user.getPassword());
            }

            mPasswordEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mBundle.putString("password", s.toString());
                }
            });
        }

        mDobEditText = (EditText) findViewById(R.id.et_dob);
        if (user.getPrivateData().getDateOfBirth() != null)
            mDobEditText.setText(user.getPrivateData().getDateOfBirth());

        // Opens the picker when the finger lifts and consumes that touch, so the field acts like a
        // button. Other touch actions return false and pass through.
        mDobEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = true;
                if (v == mDobEditText && event.getAction() == MotionEvent.ACTION_UP) {
                    displayDatePicker();
                } else {
                    res = false;
                }
                return res;
            }
        });

        mGenderGroup = (RadioGroup) findViewById(R.id.rb_group);

        // A radio button is preselected only when the stored gender matches either string,
        // ignoring case; any other value leaves both unchecked. This runs before the listener is
        // attached, so it adds nothing to mBundle.
        String gender = user.getPrivateData().getGender();
        if (gender != null) {
            if (gender.equalsIgnoreCase(getString(R.string.gender_male))) {
                RadioButton maleButton = (RadioButton) mGenderGroup.findViewById(R.id.rb_male);
                maleButton.setChecked(true);
            } else if (gender.equalsIgnoreCase(getString(R.string.gender_female))) {
                RadioButton femaleButton = (RadioButton) mGenderGroup.findViewById(R.id.rb_female);
                femaleButton.setChecked(true);
            }
        }

        mGenderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Male is the fallback when checkedId is neither button's id.
                String gender = getString(R.string.gender_male);
                switch (checkedId) {
                    case R.id.rb_male:
                        gender = getString(R.string.gender_male);
                        break;
                    case R.id.rb_female:
                        gender = getString(R.string.gender_female);
                        break;
                }
                mBundle.putString("gender", gender);
            }
        });

        mUseMyPhotoCheckbox = (CheckBox) findViewById(R.id.cb_use_my_photo);
        mUseMyPhotoCheckbox.setText(getText(R.string.i_agree_to_these_terms_conditions));
        // Makes the consent phrase inside the checkbox text clickable. A null or empty consent URL
        // only shows a toast. Otherwise the settings info page opens for result with an agree
        // button.
        Clickify.clickify(mUseMyPhotoCheckbox, getString(R.string.clickable_span_media_consent), new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                String consentUrl = AttStadiumApplication.getInstance().getAppConfig().getMediaConsentFormUrl();
                if (consentUrl == null || consentUrl.equals("")) {
                    Toast.makeText(EditProfileActivity.this, "Can't open media consent form.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = SettingsInfoActivity.getStartIntent(
                        EditProfileActivity.this,
                        R.string.settings_media_consent,
                        null,
                        consentUrl,
                        -1,
                        true,
                        R.string.agree);
                startActivityForResult(intent, REQUEST_CODE_MEDIA_CONSENT);
            }
        });
        // The initial state comes from the profile before the listener is attached, so it is not
        // counted as a change. Agreeing on the consent page checks the box later, which fires the
        // listener and stores true.
        mUseMyPhotoCheckbox.setChecked(user.getPublicData().isProfilePicPublic());
        mUseMyPhotoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBundle.putBoolean("isProfileImagePublic", isChecked);
            }
        });

        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        mSubmitButton.setOnClickListener(this);

        // getMessage reports the first rule that fails, so this order decides which message
        // appears when several rules fail.
        mValidator = new SimpleRuleValidator();
        mValidator.addRule(new SameTextValidationRule(mPasswordEditText, mConfirmPasswordEditText, getString(R.string.validation_passwords_dont_match)));
        mValidator.addRule(new RequiredValidationRule(mFirsNameEditText, getString(R.string.validation_firstname_required)));
        mValidator.addRule(new RequiredValidationRule(mLastNameEditText, getString(R.string.validation_lastname_required)));
        mValidator.addRule(new OverEighteenValidationRule(mDobEditText, mDateFormat, getString(R.string.validation_over_eighteen)));

        mProgressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MEDIA_CONSENT && resultCode == RESULT_OK) {
            mUseMyPhotoCheckbox.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With the extra set, up behaves like back and returns to the previous screen;
                // otherwise the base class handles it.
                boolean overrideUpButtonBehaviour = getIntent().getBooleanExtra(ARG_OVERRIDE_UP_BUTTON_BEHAVIOUR, false);
                if (overrideUpButtonBehaviour) {
                    onBackPressed();
                } else {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Opens the picker at the month and year already in the field, for example "05/1990" becomes
     * May 1990. An empty field or one that fails to parse opens at the current month.
     */
    private void displayDatePicker() {
        Calendar today = Calendar.getInstance();

        if (mDobEditText.getText().length() > 0) {
            try {
                Date setDate = mDateFormat.parse(mDobEditText.getText().toString());

                if (setDate != null) {
                    today.setTime(setDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(this, R.style.FanzoneBirthDateDialogStyle, mDateListener, today.get(Calendar.YEAR), today.get(Calendar.MONTH));
        dialog.show();
    }

    /**
     * Validation runs first, then the check for changes. restartLoader with id 0 builds a fresh
     * EditAccountInfoLoader on every tap, replacing any earlier loader with that id. The progress
     * dialog cannot be cancelled, so it stays until onLoadFinished dismisses it.
     */
    @Override
    public void onClick(View v) {
        if (isCompleted()) {
            if (!mBundle.isEmpty()) {
                mProgressDialog.setMessage("Updating");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                getLoaderManager().restartLoader(0, null, this);
            } else {
                Toast.makeText(this, "No changes to update", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isCompleted() {
        return mValidator.isValidated();
    }

    @Override
    public String getMessage() {
        // Null when every rule passes.
        return mValidator.getFirstOffendingRule() != null ? mValidator.getFirstOffendingRule().getErrorMessage() : null;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        mProgressDialog.dismiss();
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // The loader gets mBundle itself, the same instance that the field listeners keep writing
        // to.
        return new EditAccountInfoLoader(this, mBundle);
    }
}
