/*
 * Runs the password-reset step. It checks the verification code, the new password and its
 * confirmation, then starts a ResetPasswordLoader with those values and the email passed to
 * newInstance. The fragment's arguments bundle is the shared state. Submitting merges the code and
 * password into it, and onLoadFinished reads the email and password back from it on success before
 * handing them to the host activity. Failures are shown as toasts, and a known server message is
 * mapped to a localized verification-code error.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.io.usermanagement.loaders.ResetPasswordLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.Response;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SameTextValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;

public class FanZoneResetPasswordFragment extends Fragment implements LoaderManager.LoaderCallbacks<Response<Boolean>> {

    /**
     * These keys name values in both the fragment arguments and the loader's args bundle.
     */
    private static final String ARG_EMAIL = "ARG_EMAIL";
    private static final String ARG_VERIFICATION_CODE = "ARG_VERIFICATION_CODE";
    private static final String ARG_PASSWORD = "ARG_PASSWORD";
    private FanZoneResetPasswordCallback mCallback;
    private EditText mVerificationCodeEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    /**
     * The validator is rebuilt on every view creation. The order of its rules decides which single
     * error message the user sees.
     */
    private SimpleRuleValidator mValidator;

    public static FanZoneResetPasswordFragment newInstance(String email) {
        FanZoneResetPasswordFragment frag = new FanZoneResetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_reset_password, container, false);
        mVerificationCodeEditText = (EditText) view.findViewById(R.id.et_verification_code);
        mPasswordEditText = (EditText) view.findViewById(R.id.et_password);
        mConfirmPasswordEditText = (EditText) view.findViewById(R.id.et_password_confirm);
        mValidator = new SimpleRuleValidator();
        // The rules run as code, password and confirmation required, then the two passwords
        // matching. With everything empty, only the missing-code message is shown.
        mValidator.addRule(new RequiredValidationRule(mVerificationCodeEditText
                , getString(R.string.verification_code_is_required)));
        mValidator.addRule(new RequiredValidationRule(mPasswordEditText
                , getString(R.string.validation_password_required)));
        mValidator.addRule(new RequiredValidationRule(mConfirmPasswordEditText
                , getString(R.string.validation_confirm_password_required)));
        mValidator.addRule(new SameTextValidationRule(mPasswordEditText,
                mConfirmPasswordEditText, getString(R.string.validation_passwords_dont_match)));
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mValidator.isValidated()) {
                    // When nothing offending is reported, no toast is shown.
                    if (mValidator.getFirstOffendingRule() != null) {
                        Util.showToast(getActivity(), mValidator.getFirstOffendingRule().getErrorMessage());
                    }
                } else {
                    // The arguments (holding the email) are copied, the code and password are
                    // added, and the result is written back to the arguments. onLoadFinished can
                    // then read the password that was actually submitted.
                    Bundle args = new Bundle();
                    args.putAll(getArguments());
                    args.putString(ARG_VERIFICATION_CODE, mVerificationCodeEditText.getText().toString());
                    args.putString(ARG_PASSWORD, mPasswordEditText.getText().toString());
                    getArguments().putAll(args);
                    // restartLoader replaces any earlier loader with this id, so each tap starts a
                    // new request built from the current args.
                    getLoaderManager().restartLoader(R.id.loader_reset_password, args, FanZoneResetPasswordFragment.this);
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (FanZoneResetPasswordCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FanZoneResetPasswordCallback");
        }
    }

    @Override
    public Loader<Response<Boolean>> onCreateLoader(int id, Bundle args) {
        // The code and password come from the submit handler's bundle, and the email comes from
        // the newInstance arguments carried into it.
        return new ResetPasswordLoader(getActivity(), args.getString(ARG_VERIFICATION_CODE), args.getString(ARG_PASSWORD), args.getString(ARG_EMAIL));
    }

    @Override
    public void onLoadFinished(Loader<Response<Boolean>> loader, Response<Boolean> booleanResponse) {
        if (booleanResponse.hasError()) {
            // Network errors get the generic no-network toast, whatever their message.
            if (booleanResponse.getError().isNetworkError()) {
                Util.showNoNetworkToast(getActivity());
            } else if (booleanResponse.getError().getMessage().equals("Unexpected recovery token.")) {
                Util.showToast(getActivity(), getActivity().getResources().getString(R.string.verification_code_incorrect));
            } else Util.showToast(getActivity(), booleanResponse.getError().getMessage());
        } else {
            // Both values are read from the arguments that the submit handler updated.
            mCallback.onResetPasswordComplete(getArguments().getString(ARG_EMAIL), getArguments().getString(ARG_PASSWORD));
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<Boolean>> loader) {
    }

    /**
     * The host activity must implement this, which onAttach enforces by casting.
     */
    public static interface FanZoneResetPasswordCallback {

        /**
         * The password has successfully been reset
         * @param emailAddress the user's email address
         * @param password the user's new password
         */
        public void onResetPasswordComplete(String emailAddress, String password);
    }
}
