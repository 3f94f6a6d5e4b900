/*
 * A flag records which of the two views is on screen, so a call that asks for the current state
 * does nothing. Each switch hides one view and shows the other, either with the platform fade
 * animations or at once.
 */
package com.cyromex.attstadium.android.app;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.cyromex.attstadium.android.R;

/**
 * Swaps the layout's content view (id content) for its progress view (id progressContainer) while
 * work is running. Subclasses must call super.onViewCreated; without either view nothing changes.
 */
public class ProgressBarFragment extends Fragment {
    private View mProgressContainer;
    private View mContent;
    private boolean mContentShown;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressContainer = view.findViewById(R.id.progressContainer);
        mContent = view.findViewById(R.id.content);
        // The starting state is read from the layout: a visible content view counts as shown, and
        // a missing content view counts as not shown.
        mContentShown = mContent != null && mContent.getVisibility() == View.VISIBLE;
    }

    public void setContentShown(boolean shown, boolean animate) {
        // Without both views there is nothing to swap, and a call matching the current state
        // returns early so the fades are not replayed.
        if (mProgressContainer == null || mContent == null || mContentShown == shown) {
            return;
        }
        mContentShown = shown;
        View in = shown ? mContent : mProgressContainer;
        View out = shown ? mProgressContainer : mContent;
        if (animate) {
            out.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            in.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        } else {
            // Clearing any running fade stops an earlier animation from playing over the new
            // state.
            out.clearAnimation();
            in.clearAnimation();
        }
        // Visibility changes at once, but a parent still draws a child whose animation is running,
        // so the outgoing view fades out before it disappears.
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
    }
}
