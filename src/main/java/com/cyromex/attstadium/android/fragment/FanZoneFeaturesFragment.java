/*
 * Shows a menu of fan-zone features as five buttons, and each click is forwarded to the host
 * activity, which onAttach requires to implement FanZoneFeaturesCallback. Login state comes from
 * setIsLoggedIn and is applied by updateState. updateState dims buttons to 0.2 alpha but does not
 * disable them, so clicks are forwarded either way. Analytics log one event on first creation and
 * a timed event that runs from onStart to onStop.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.dorvofen.analytics.PwAnalyticsModule;

/**
 * Displays various options/features that the user can choose from.
 *
 */
public class FanZoneFeaturesFragment extends Fragment implements View.OnClickListener {
    private FanZoneFeaturesCallback mCallback;
    /**
     * Defaults to false, so until the host calls setIsLoggedIn, every button but the
     * new-way-to-cheer one is dimmed on resume.
     */
    private boolean mIsLoggedIn = false;

    private View mPollsButton, mMyContentButton, mPostAPicButton;
    private View mNewWayToCheerButton;
    private View mVideoButton;

    /**
     * Callback to let parent know what happened
     */
    public interface FanZoneFeaturesCallback {
        /**
         * The Polls & Quiz option was selected
         */
        public void pollsQuizzes();

        /**
         * The Post a Pic option was selected
         */
        public void onClickPostPic();

        /**
         * The Unite This House option was selected
         */
        public void onClickUniteThisHouse();

        /**
         * The My Content option was selected
         */
        public void showMyContent();

        /**
         * The Videos option was selected
         */
        public void onVideosSelected();
    }

    /**
     * Creates a new instance of the fragment
     *
     * @return The new instance
     */
    public static FanZoneFeaturesFragment newInstance() {
        FanZoneFeaturesFragment frag = new FanZoneFeaturesFragment();
        // The bundle is empty.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fanzone_features, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPollsButton = view.findViewById(R.id.btn_polls_quizes);
        mPollsButton.setOnClickListener(this);
        mPostAPicButton = view.findViewById(R.id.btn_post_picture);
        mPostAPicButton.setOnClickListener(this);
        mMyContentButton = view.findViewById(R.id.btn_my_content);
        mMyContentButton.setOnClickListener(this);
        mNewWayToCheerButton = view.findViewById(R.id.btn_new_way_to_cheer);
        mNewWayToCheerButton.setOnClickListener(this);
        mVideoButton = view.findViewById(R.id.btn_videos);
        mVideoButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null only on first creation, so recreating the fragment, for
        // example after rotation, does not log the event again.
        if(savedInstanceState == null){
            PwAnalyticsModule.addEvent(getActivity(), getString(R.string.analytics_event_tours));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here and ended in onStop, so the timed event covers the span between them.
        PwAnalyticsModule.startTimedEvent(getActivity(), getString(R.string.analytics_timed_fanzone));
    }

    @Override
    public void onStop() {
        super.onStop();
        PwAnalyticsModule.endTimedEvent(getActivity(), getString(R.string.analytics_timed_fanzone));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with a message naming the interface the host must
            // implement.
            mCallback = (FanZoneFeaturesCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FanZoneFeaturesCallback");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_videos:
            mCallback.onVideosSelected();
            break;
        case R.id.btn_polls_quizes:
            mCallback.pollsQuizzes();
            break;
        case R.id.btn_post_picture:
            mCallback.onClickPostPic();
            break;
        case R.id.btn_new_way_to_cheer:
            mCallback.onClickUniteThisHouse();
            break;
        case R.id.btn_my_content:
            mCallback.showMyContent();
            break;
        }
    }

    public void setIsLoggedIn(boolean isLoggedIn) {
        mIsLoggedIn = isLoggedIn;
        // When the fragment is not resumed, only the flag is stored, and onResume applies it
        // later.
        updateState();
    }

    private void updateState() {
        // Checks isResumed so that only a resumed fragment, whose view buttons were set in
        // onViewCreated, touches them; onResume reapplies the state.
        if (isResumed()) {
            float alpha = mIsLoggedIn ? 1.0f : 0.2f;
            mPollsButton.setAlpha(alpha);
            if (mIsLoggedIn) {
                // When logged in, Post a Pic follows the user's public-profile-picture setting:
                // full alpha if public, dimmed otherwise.
                boolean isProfilePicPublic = AttStadiumApplication.getInstance()
                        .getUserManagementApi().getUser().getPublicData().isProfilePicPublic();
                mPostAPicButton.setAlpha(isProfilePicPublic ? alpha : 0.2f);
                if (!FanZoneActivity.userHasViewedLockerTutorial(getActivity())) {
                    alpha = 1.0f;
                }
            } else {
                alpha = 0.2f;
                mPostAPicButton.setAlpha(alpha);
            }
            // My Content and Videos take the final alpha, which is 1.0 when logged in and 0.2
            // otherwise.
            mMyContentButton.setAlpha(alpha);
            mVideoButton.setAlpha(alpha);
        }
    }
}
