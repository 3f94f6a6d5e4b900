/*
 * Collects name, phone, email, group size and optional notes for a tour request and hands them to
 * an email app. Each of the four required fields has a RequiredValidationRule registered with a
 * RuleValidator, and a text watcher on each field re-runs validation for that field on every edit.
 * The validator reports back through onRulesValidated, which enables or disables the submit
 * button. On submit, the fields are formatted into a message body through a string resource and
 * sent as a mailto: ACTION_SENDTO intent through a chooser. The validator is created in onCreate
 * because onCreateView registers rules and watchers against it.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.utils.validation.AbsValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.RuleValidator;
import com.cyromex.attstadium.android.utils.validation.RuleValidatorListener;

public class TourInfoRequestFragment extends Fragment implements View.OnClickListener, RuleValidatorListener {
    private EditText mEditName;
    private EditText mEditPhone;
    private EditText mEditEmail;
    private EditText mEditGroupSize;
    private EditText mEditAdditionalInfo;

    private View mSubmitButton;

    private RuleValidator mRuleValidator;

    public static TourInfoRequestFragment newInstance() {
        TourInfoRequestFragment frag = new TourInfoRequestFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment is the listener, so validation results come back to onRulesValidated.
        mRuleValidator = new RuleValidator(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tour_info_request_form, null);

        mEditName = (EditText) view.findViewById(R.id.edit_name);
        mEditName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Validates only the edited field; until the first edit, the submit button keeps
                // whatever enabled state the layout gives it.
                mRuleValidator.validateRuleForView(mEditName);
            }
        });
        mEditPhone = (EditText) view.findViewById(R.id.edit_phone);
        mEditPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mRuleValidator.validateRuleForView(mEditPhone);
            }
        });
        mEditEmail = (EditText) view.findViewById(R.id.edit_email);
        mEditEmail.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mRuleValidator.validateRuleForView(mEditEmail);
            }
        });
        mEditGroupSize = (EditText) view.findViewById(R.id.edit_group_size);
        mEditGroupSize.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mRuleValidator.validateRuleForView(mEditGroupSize);
            }
        });
        // No watcher or rule is attached, so this field is optional.
        mEditAdditionalInfo = (EditText) view.findViewById(R.id.edit_additional_info);

        mRuleValidator.addRule(new RequiredValidationRule(mEditName, "Name is required."));
        mRuleValidator.addRule(new RequiredValidationRule(mEditPhone, "Phone # is required."));
        mRuleValidator.addRule(new RequiredValidationRule(mEditEmail, "Email is required."));
        mRuleValidator.addRule(new RequiredValidationRule(mEditGroupSize, "Group Size is required."));

        mSubmitButton = view.findViewById(R.id.btn_submit);
        mSubmitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The five values fill the resource's format placeholders by position, so their
                // order must match the string.
                String body = getString(R.string.request_email_body,
                        mEditName.getText(),
                        mEditPhone.getText(),
                        mEditEmail.getText(),
                        mEditGroupSize.getText(),
                        mEditAdditionalInfo.getText());
                // The subject and body are Uri-encoded so that spaces, newlines and "&" do not
                // break the query; the address is inserted as is.
                String uriText =
                        "mailto:" + getString(R.string.request_email_address) +
                                "?subject=" + Uri.encode(getString(R.string.request_subject)) +
                                "&body=" + Uri.encode(body);
                Uri uri = Uri.parse(uriText);

                // ACTION_SENDTO with mailto data targets apps that handle mailto links, and the
                // chooser lets the user pick among them.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(uri);
                startActivity(Intent.createChooser(sendIntent, "Send email"));

                break;
        }
    }

    /**
     * Per-rule results are not used; only the combined result in onRulesValidated drives the
     * button.
     */
    @Override
    public void onSingleRuleValidated(AbsValidationRule rule) {

    }

    @Override
    public void onRulesValidated(boolean allValid) {
        mSubmitButton.setEnabled(allValid);
    }

    /**
     * Supplies empty before and during callbacks, so each anonymous watcher above overrides only
     * afterTextChanged.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
