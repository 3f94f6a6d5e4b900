/*
 * Shows a visit-planning menu of four buttons over a blurred background and routes each tap. The
 * events and tours buttons start new activities through ActivityAnimationHelper. The directions
 * and parking-map buttons call methods on the host activity, so this fragment must be attached to
 * a PlanningYourVisitActivity. A timed analytics event is started in onStart and ended in onStop
 * under the same name, so it measures the time between those two callbacks.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.EventsActivity;
import com.cyromex.attstadium.android.activity.PlanningYourVisitActivity;
import com.cyromex.attstadium.android.activity.StadiumToursActivity;
import com.cyromex.attstadium.android.activity.TourCalendarActivity;
import com.cyromex.attstadium.android.activity.TourDetailActivity;
import com.dorvofen.analytics.PwAnalyticsModule;

public class PlanningYourVisitFragment extends BlurFragment implements View.OnClickListener {

	
	public static PlanningYourVisitFragment newInstance() {
		PlanningYourVisitFragment frag = new PlanningYourVisitFragment();
		return frag;
	}
	
	   @Override
	   public void onStart() {
	      super.onStart();
	      // The event name must match the one in onStop exactly, or the timed event is never
	      // closed.
	      PwAnalyticsModule.startTimedEvent (getActivity(), "Planning your visit");
	   }

	   @Override
	   public void onStop() {
	      super.onStop();
	      PwAnalyticsModule.endTimedEvent(getActivity(), "Planning your visit");
	   }	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_planning_your_visit, container, false);
		view.findViewById(R.id.eventsButton).setOnClickListener(this);
		view.findViewById(R.id.stadiumToursButton).setOnClickListener(this);
		view.findViewById(R.id.drivingDirectionsButton).setOnClickListener(this);
		view.findViewById(R.id.parkingMapButton).setOnClickListener(this);
		applyBlur(view.findViewById(R.id.iv_background), view.findViewById(R.id.menu_container));
		return view;
	}
	
	
	/**
	 * Public helper that starts the tour calendar with a plain intent and no extras.
	 */
	public void launchTourCalendar() {
		ActivityAnimationHelper.startActivity(this.getActivity(), new Intent(this.getActivity(), TourCalendarActivity.class));
	}


	/**
	 * The tour id is handed to the detail activity's intent factory, which decides how it is
	 * stored in the intent.
	 */
	public void launchTourDetail(int tourId) {
		ActivityAnimationHelper.startActivity(this.getActivity(), TourDetailActivity.getStartIntent(getActivity(), tourId) );
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Holds a string resource id for an analytics event; zero means no event is logged.
		int analyticsEvent = 0;
		switch(v.getId()){
			case R.id.eventsButton:
				// The null second argument is passed as given to the events intent factory.
				intent = EventsActivity.getStartIntent( getActivity(), null);
				ActivityAnimationHelper.startActivity(getActivity(), intent);
				break;
			case R.id.stadiumToursButton:
				intent = StadiumToursActivity.getStartIntent(getActivity(), null);
				ActivityAnimationHelper.startActivity(getActivity(), intent);
				break;
			// The cast throws ClassCastException if the host activity is not a
			// PlanningYourVisitActivity.
			case R.id.drivingDirectionsButton:
				((PlanningYourVisitActivity)getActivity()).doParking();
				break;
			case R.id.parkingMapButton:
				((PlanningYourVisitActivity)getActivity()).doStaticMap();
				break;
			default:
				break;
			}
			// A nonzero value is resolved through getString and logged, so it must be a valid
			// string resource id.
			if(analyticsEvent != 0)
				PwAnalyticsModule.addEvent(getActivity(), getString(analyticsEvent));
	}
}
