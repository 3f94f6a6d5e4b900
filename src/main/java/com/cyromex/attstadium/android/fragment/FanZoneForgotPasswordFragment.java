/*
 * Runs the forgot-password request for an email that is prefilled from the fragment arguments.
 * Submitting restarts a loader that runs ForgotPasswordLoader for the entered address, with the
 * content hidden while it runs. onLoadFinished shows a toast for a network error, the
 * invalid-password string for one specific server message, or any other message as given. On
 * success it reports the email to the host through FanZoneForgotPasswordCallback.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.app.ProgressBarFragment;
import com.cyromex.attstadium.android.io.usermanagement.loaders.ForgotPasswordLoader;
import com.cyromex.attstadium.android.io.usermanagement.loaders.Response;
import com.cyromex.attstadium.android.utils.validation.EmailValidationRule;
import com.cyromex.attstadium.android.utils.validation.SimpleRuleValidator;

/**
 * Displays a view where the user can enter their email address to reset their password
 *
 */
public class FanZoneForgotPasswordFragment extends ProgressBarFragment implements LoaderManager.LoaderCallbacks<Response<Boolean>> {
    private static final String ARGS_EMAIL = "email";
    private FanZoneForgotPasswordCallback mCallback;

    private EditText mEmailEditText;
    /**
     * Captured when submit is tapped, so onLoadFinished reports the address that was sent even if
     * the field is edited afterwards.
     */
    protected String mEmail;

    private SimpleRuleValidator mValidator;
    /**
     * Compared against the error message as a whole, so only an exact match gets the
     * invalid-password toast.
     */
    private static final String INVALID_PASSWORD_RESPONSE = "PH user not authorized:";

    /**
     * Callback to let the parent Activity know that the forgot password request was handled
     *
     */
    public interface FanZoneForgotPasswordCallback {
        /**
         * A forgot password network call just finished.
         */
        public void onForgotPasswordCallComplete(String email);
    }

    /**
     * Creates a new instance
     *
     * @param email The default e-mail the user entered
     * @return The new instance of the fragment
     */
    public static FanZoneForgotPasswordFragment newInstance(String email) {
        FanZoneForgotPasswordFragment frag = new FanZoneForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_EMAIL, email);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (FanZoneForgotPasswordCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FanZoneForgotPasswordCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_forgot_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailEditText = (EditText) view.findViewById(R.id.et_email);
        mEmailEditText.setText(getArguments().getString(ARGS_EMAIL));

        mValidator = new SimpleRuleValidator();
        mValidator.addRule(new EmailValidationRule(mEmailEditText));

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                mEmail = mEmailEditText.getText().toString();
                args.putString(ARGS_EMAIL, mEmailEditText.getText().toString());
                // restartLoader discards any earlier load under this id and starts a new request
                // with the current email on every tap.
                getLoaderManager().restartLoader(R.id.loader_log_in,
                        args, FanZoneForgotPasswordFragment.this);
            }
        });
    }

    @Override
    public Loader<Response<Boolean>> onCreateLoader(int id, final Bundle args) {
        // The content is turned off when the load begins, and onLoadFinished turns it back on.
        setContentShown(false, true);
        return new ForgotPasswordLoader(getActivity(), args.getString(ARGS_EMAIL));
    }

    @Override
    public void onLoadFinished(Loader<Response<Boolean>> loader, Response<Boolean> response) {
        setContentShown(true, true);
        // Errors are checked in order: network first, then the exact server message, then any
        // other message shown as is.
        if (response.hasError()) {
            if (response.getError().isNetworkError()) {
                Util.showNoNetworkToast(getActivity());
            } else if (INVALID_PASSWORD_RESPONSE.compareTo(response.getError().getMessage()) == 0) {
                Util.showToast(getActivity(), getString(R.string.error_invalid_password));
            } else {
                Util.showToast(getActivity(), response.getError().getMessage());
            }
        } else {
            mCallback.onForgotPasswordCallComplete(mEmail);
        }
    }

    @Override
    public void onLoaderReset(Loader<Response<Boolean>> loader) { }
}
