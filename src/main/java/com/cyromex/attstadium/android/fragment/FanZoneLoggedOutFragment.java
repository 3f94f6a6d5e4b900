package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyromex.attstadium.android.R;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class FanZoneLoggedOutFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for the settings-mode flag. A missing key is read as false, which hides the
     * header.
     */
    private static final String ARG_SETTINGS_MODE = "settings_mode";

    private FanZoneLoggedOutCallback mCallback;

    /**
     * Create a new instance of FanZoneLoggedOutFragment.
     *
     * @param isSettingsMode true if this is for settings, false otherwise
     * @return a new fragment instance
     */
    public static FanZoneLoggedOutFragment newInstance(boolean isSettingsMode) {
        FanZoneLoggedOutFragment frag = new FanZoneLoggedOutFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SETTINGS_MODE, isSettingsMode);
        frag.setArguments(args);
        return frag;

    }

    /**
     * Implemented by the host activity. Each method runs once per click on its button.
     */
    public interface FanZoneLoggedOutCallback {
        /**
         * Fan Zone behavior for when the username / password login button is pressed.
         */
        void login();

        /**
         * Fan Zone bahvior for when the facebook login button is pressed.
         */
        void loginWithFacebook();

        /**
         * Fan Zone behavior for when the create profile button is pressed.
         */
        void createProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fanzone_logged_out, container, false);
        // The header image stays visible only in settings mode. getArguments() must not be null,
        // so create this fragment through newInstance.
        if (!getArguments().getBoolean(ARG_SETTINGS_MODE, false)) {
            view.findViewById(R.id.iv_fanzone_header).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_fb_login).setOnClickListener(this);
        view.findViewById(R.id.btn_create_profile).setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FanZoneLoggedOutCallback. If it doesn't, attaching
            // fails with a ClassCastException naming the activity.
            mCallback = (FanZoneLoggedOutCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FanZoneCallback");
        }
    }

    @Override
    public void onClick(View view) {
        // mCallback is set in onAttach, so it exists before any click. Clicks from other view IDs
        // are ignored.
        switch (view.getId()) {
            case R.id.btn_login:
                mCallback.login();
                break;
            case R.id.btn_fb_login:
                mCallback.loginWithFacebook();
                break;
            case R.id.btn_create_profile:
                mCallback.createProfile();
                break;
        }
    }
}
