/*
 * Shows an email and password login form, checks it with a SimpleRuleValidator, and runs a
 * LoginLoader through the LoaderManager when the login button or the keyboard's Done action is
 * used. The hosting activity must implement FanZoneLoginCallback, which receives the
 * forgot-password click along with the email typed so far. onViewCreated wires the fields, rules
 * and listeners, and login() depends on them. A successful response finishes the hosting activity.
 * A failed one stays on the form and shows a toast matched to the kind of error.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.app.ProgressBarFragment;
import com.cyromex.attstadium.android.io.usermanagement.loaders.LoginLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.Response;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;
import com.cyromex.attstadium.android.utils.validation.EmailValidationRule;
import com.cyromex.attstadium.android.utils.validation.RequiredValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;

/**
 * A fragment that provides widgets to log in with an email and password.
 */
public class FanZoneLoginFragment extends ProgressBarFragment
        implements LoaderManager.LoaderCallbacks<Response<Session>>{
    private static final String ARGS_EMAIL = "email";
    private static final String ARGS_PASSWORD = "password";
    /**
     * Compared with compareTo(...) == 0, so only an error message exactly equal to this text gets
     * the localized invalid-password string. Any other server message is shown as it is.
     */
    private static final String INVALID_PASSWORD_RESPONSE = "PH user not authorized:";

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private TextView mForgotPassword;
    private SimpleRuleValidator mValidator;
    private FanZoneLoginCallback mCallback;

    public interface FanZoneLoginCallback {
        /**
         * Called when the forgot password link is clicked.
         * @param email the email currently entered
         */
        void onForgotPasswordClicked(String email);
    }

    /**
     * Create a new instance of FanZoneLoginFragment.
     *
     * @return a new fragment instance
     */
    public static FanZoneLoginFragment newInstance() {
        FanZoneLoginFragment frag = new FanZoneLoginFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    /**
     * The edit texts are only assigned in onViewCreated, so call this after the view exists. A
     * null argument leaves that field's current text unchanged.
     */
    public void prepulateData(String email, String password) {
        if (email != null) {
            mEmailEditText.setText(email);
        }
        if (password != null) {
            mPasswordEditText.setText(password);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast at attach time with a clearer message, so a host that lacks the callback
            // is caught before any forgot-password click.
            mCallback = (FanZoneLoginCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FanZoneLoginCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailEditText = (EditText) view.findViewById(R.id.et_email);
        mPasswordEditText = (EditText) view.findViewById(R.id.et_password);
        // The Done key runs the same login() as the button. Other editor actions return false so
        // the default handling still applies.
        mPasswordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });
        mForgotPassword = (TextView) view.findViewById(R.id.tv_forgot_password);

        // Rules are added email first, then password. The toast in login() shows a single message
        // taken from getFirstOffendingRule().
        mValidator = new SimpleRuleValidator();
        mValidator.addRule(new EmailValidationRule(mEmailEditText));
        mValidator.addRule(new RequiredValidationRule(mPasswordEditText, "Password required"));

        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onForgotPasswordClicked(mEmailEditText.getText().toString());
            }
        });
    }

    /**
     * Nothing is sent while any rule fails. The credentials travel in the loader's argument bundle
     * rather than in fields.
     */
    private void login() {
        // A failing rule shows its message and nothing is sent.
        if (!mValidator.isValidated()) {
            if (mValidator.getFirstOffendingRule() != null) {
                Util.showToast(getActivity(), mValidator.getFirstOffendingRule().getErrorMessage());
            }
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARGS_EMAIL, mEmailEditText.getText().toString());
        args.putString(ARGS_PASSWORD, mPasswordEditText.getText().toString());
        // restartLoader drops any earlier loader with this id and builds a new one from these
        // args, so every press logs in with the text as it is now.
        getLoaderManager().restartLoader(R.id.loader_log_in, args, this);
    }

    @Override
    public Loader<Response<Session>> onCreateLoader(int id, Bundle bundle) {
        // The content is hidden when the loader is created and shown again in onLoadFinished,
        // which brackets the whole request.
        setContentShown(false, true);
        return new LoginLoader(getActivity(), bundle.getString(ARGS_EMAIL),
                bundle.getString(ARGS_PASSWORD));
    }

    @Override
    public void onLoadFinished(Loader<Response<Session>> responseLoader,
                               Response<Session> response) {
        setContentShown(true, true);
        // Errors are checked in this order: a network error first, then the exact invalid-password
        // message, then any other message shown raw.
        if (response.hasError()) {
            if (response.getError().isNetworkError()) {
                Util.showNoNetworkToast(getActivity());
            } else if(INVALID_PASSWORD_RESPONSE
                    .compareTo(response.getError().getMessage())==0){
                Util.showToast(getActivity(), getString(R.string.error_invalid_password));
            } else {
                Util.showToast(getActivity(), response.getError().getMessage());
            }
        } else {
            // Success closes the hosting activity instead of updating this fragment.
            getActivity().finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<Session>> responseLoader) {
        // no-op
    }
}
