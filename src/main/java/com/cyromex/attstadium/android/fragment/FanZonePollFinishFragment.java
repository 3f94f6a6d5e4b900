/*
 * Plays a one-time scale-in animation of a background circle, a title and a subtitle after a poll
 * is answered, and adds a share item to the options menu. onViewCreated collects the three views
 * and scales them to zero. onResume then starts staggered animators unless an earlier run has
 * already finished. Only the last view's animator marks completion, so a resume that comes before
 * then replays the whole sequence from scale zero.
 */
package com.cyromex.attstadium.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.cyromex.attstadium.android.R;

/**
 * Displays the animated confirmation shown after a poll is answered.
 */
public class FanZonePollFinishFragment extends Fragment {

    /**
     * Base duration in milliseconds. Each later view gets ANIMATION_DELTA_INTERVAL less, so the
     * views run 1500, 1400 and 1300 ms.
     */
    private final long ENTRY_ANIMATION_INTERVAL = 1500;
    private final float OVERSHOOT_TENSION = 1.60f;
    private final int VIEWS_TO_ANIMATE = 3;
    /**
     * Extra start delay per view index, added to the platform's medium animation time.
     */
    private final long ANIMATION_DELAY_INTERVAL = 300;
    private final long ANIMATION_DELTA_INTERVAL = 100;

    /**
     * Set only by the last view's end listener, so a pause and resume mid-animation restarts every
     * view.
     */
    private boolean mAnimationComplete = false;
    private View[] mAnimateViews = new View[VIEWS_TO_ANIMATE];
    private Interpolator mInterpolator = new OvershootInterpolator(OVERSHOOT_TENSION);

    public static FanZonePollFinishFragment newInstance() {
        FanZonePollFinishFragment fragment = new FanZonePollFinishFragment();
        return fragment;
    }

    public FanZonePollFinishFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll_finish, null);
        return view;
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimateViews[0] = view.findViewById(R.id.anim_circle_bg);
        mAnimateViews[1] = view.findViewById(R.id.anim_text_title);
        mAnimateViews[2] = view.findViewById(R.id.anim_text_subtitle);

        // Ensure the graphics are ready to be animated
        for (int i = 0; i < VIEWS_TO_ANIMATE; i++) {
            View aView = mAnimateViews[i];
            // Starting at scale zero keeps the views invisible until their delayed animators
            // begin.
            aView.setScaleX(0);
            aView.setScaleY(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mAnimationComplete) {
            performEntryAnimation();
        }
    }

    /**
     * Entry animation for all of the elements involved in displaying the poll finish view.
     */
    private void performEntryAnimation() {
        // Trace with the medium time written as m: view 0 runs m to m+1500, view 1 runs m+300 to
        // m+1700, and view 2 runs m+600 to m+1900.
        long startDelay = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        for (int i = 0; i < VIEWS_TO_ANIMATE; i++) {
            // Add a slight delay for each set of animations
            View view = mAnimateViews[i];
            final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
            final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
            // Only the last animation set will need the listener
            AnimatorSet scaleIn = new AnimatorSet();
            scaleIn.setDuration(ENTRY_ANIMATION_INTERVAL - (ANIMATION_DELTA_INTERVAL * i));
            scaleIn.playTogether(scaleX, scaleY);
            scaleIn.setStartDelay((ANIMATION_DELAY_INTERVAL * i) + startDelay);
            scaleIn.setInterpolator(mInterpolator);
            // The last view starts latest and ends latest (m+1900 against m+1700 and m+1500), so
            // its end marks the end of the whole entry animation.
            if (i == VIEWS_TO_ANIMATE - 1) {
                scaleIn.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator anim) {
                        onAnimationFinished();
                    }
                });
            }
            scaleIn.start();
        }
    }

    private void onAnimationFinished() {
        mAnimationComplete = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fanzone_share_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item returns true, reporting it as handled here. Every other item falls
        // through to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
