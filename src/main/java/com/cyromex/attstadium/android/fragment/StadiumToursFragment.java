/*
 * Tours menu: six buttons share one click handler; the calendar button opens the tour calendar and
 * logs an analytics event, and every other button's view id is passed as the tour id to the detail
 * activity. A timed analytics event spans onStart to onStop, measuring how long the screen is
 * visible.
 */
package com.cyromex.attstadium.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.AugmentedRealityPromoActivity;
import com.cyromex.attstadium.android.activity.AugmentedRealityTutorialActivity;
import com.cyromex.attstadium.android.activity.TourCalendarActivity;
import com.cyromex.attstadium.android.activity.TourDetailActivity;
import com.dorvofen.analytics.PwAnalyticsModule;

public class StadiumToursFragment extends BlurFragment implements View.OnClickListener {

    public static StadiumToursFragment newInstance() {
        return new StadiumToursFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with endTimedEvent in onStop under the same name, so each start/stop cycle
        // records one timed span.
        PwAnalyticsModule.startTimedEvent(getActivity(), getString(R.string.analytics_timed_tours));
    }

    @Override
    public void onStop() {
        super.onStop();
        PwAnalyticsModule.endTimedEvent(getActivity(), getString(R.string.analytics_timed_tours));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_stadium_tours, null);
        // All six buttons share this listener; onClick tells them apart by view id.
        view.findViewById(R.id.btn_vip_guided_tours).setOnClickListener(this);
        view.findViewById(R.id.btn_self_guided_tours).setOnClickListener(this);
        view.findViewById(R.id.btn_art_tours).setOnClickListener(this);
        view.findViewById(R.id.btn_educational_tours).setOnClickListener(this);
        view.findViewById(R.id.btn_rally_days).setOnClickListener(this);
        view.findViewById(R.id.btn_calendar).setOnClickListener(this);

        applyBlur(view.findViewById(R.id.iv_background), view.findViewById(R.id.menu_container));

        return view;
    }

    /**
     * Make the button text all uppercase
     *
     * @param tv - Button's text view
     */
    @SuppressLint("DefaultLocale")
    private void stylelizeButtonText(TextView tv) {
        // The passed view's own text is ignored; it always receives the upper-cased augmented
        // reality string.
        String btnText = getString(R.string.try_our_augmented_reality).toUpperCase();
        tv.setText(btnText);
    }

    public void launchAugmentedReality(boolean showPromo) {
        // true opens the promo activity, false the tutorial.
        if (showPromo) {
            ActivityAnimationHelper.startActivity(getActivity(),
                    AugmentedRealityPromoActivity.getStartIntent(getActivity()));
        } else {
            ActivityAnimationHelper.startActivity(getActivity(),
                    AugmentedRealityTutorialActivity.getStartIntent(getActivity()));
        }
    }

    public void launchTourCalendar() {
        ActivityAnimationHelper.startActivity(getActivity(),
                new Intent(getActivity(), TourCalendarActivity.class));
    }

    public void launchTourDetail(int id) {
        ActivityAnimationHelper.startActivity(getActivity(),
                TourDetailActivity.getStartIntent(getActivity(), id));
    }

    @Override
    public void onClick(View v) {
        // 0 means nothing to log; only the calendar branch sets an id.
        int analyticsEventId = 0;

        switch (v.getId()) {
            case R.id.btn_calendar:
                launchTourCalendar();
                analyticsEventId = R.string.analytics_event_tour_calendar;
                break;

            default:
                // The clicked view's id itself is handed over as the tour id, e.g. a tap on
                // btn_art_tours passes R.id.btn_art_tours, and no analytics event is logged.
                launchTourDetail(v.getId());
        }

        if (analyticsEventId != 0) {
            PwAnalyticsModule.addEvent(getActivity(), getString(analyticsEventId));
        }
    }
}
