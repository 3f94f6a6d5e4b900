/*
 * Shows a blurred menu of stadium features and routes each button tap either to the matching
 * screen or activity action, or to an inactive-feature screen when the day or the location does
 * not allow that feature. When the view is created, it requests the events list through a
 * cancelable callback. The result picks today's gameday event, or a configured forced event, and
 * stores it in mGamedayEvent, which the event-day button needs. onDetach cancels the request.
 * onClick reads the gameday and geofence state from AttStadiumApplication on every tap instead of
 * caching it.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;
import com.cyromex.attstadium.android.activity.AugmentedRealityTutorialActivity;
import com.cyromex.attstadium.android.activity.GamedayInfoActivity;
import com.cyromex.attstadium.android.activity.InactiveFeatureActivity;
import com.cyromex.attstadium.android.activity.ReportIncidentActivity;
import com.cyromex.attstadium.android.activity.MyTicketsActivity;
import com.cyromex.attstadium.android.io.CancelableCallback;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates the view for inside the stadium.
 */
public class AtTheStadiumFragment extends BlurFragment implements View.OnClickListener {

  private Button mEventDayButton;
  private Button mFindMySeatButton;
  private Button mFindMyCarButton;
  private Button mStadiumMapButton;
  private Button mMyTicketsButton;
  private Button mAugmentedButton;
  private Button mContactSecurityButton;
  private Event mGamedayEvent;
  /**
   * Wraps the Retrofit callback so onDetach can cancel it. The inner callback is set in
   * onViewCreated before the request starts.
   */
  private CancelableCallback<EventsList> mCancelableCallback = new CancelableCallback<>();


  /**
   * The event may be null. setEvents later replaces it with the value chosen from the downloaded
   * list, even when that value is null.
   */
  public static AtTheStadiumFragment newInstance(Event gamedayEvent) {
    AtTheStadiumFragment frag = new AtTheStadiumFragment();
    frag.setEvent(gamedayEvent);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_at_the_stadium, null);

    mEventDayButton = (Button) view.findViewById(R.id.eventDayScheduleButton);
    mFindMySeatButton = (Button) view.findViewById(R.id.findMySeatButton);
    mFindMyCarButton = (Button) view.findViewById(R.id.pinMyCarButton);
    mStadiumMapButton = (Button) view.findViewById(R.id.stadiumMapButton);
    mMyTicketsButton = (Button) view.findViewById(R.id.myTicketsButton);
    mAugmentedButton = (Button) view.findViewById(R.id.augmentedRealityButton);
    mContactSecurityButton = (Button) view.findViewById(R.id.contactStadiumSecurityButton);

    mEventDayButton.setOnClickListener(this);
    mFindMySeatButton.setOnClickListener(this);
    mFindMyCarButton.setOnClickListener(this);
    mStadiumMapButton.setOnClickListener(this);
    mMyTicketsButton.setOnClickListener(this);
    mAugmentedButton.setOnClickListener(this);
    mContactSecurityButton.setOnClickListener(this);
    applyBlur(view.findViewById(R.id.iv_background), view.findViewById(R.id.menu_container));

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mCancelableCallback.setCallback(new Callback<EventsList>() {
      @Override
      public void success(EventsList eventsList, Response response) {
        // Skips the update if the fragment was detached or its activity began finishing while the
        // request was in flight.
        if (isAdded() && !getActivity().isFinishing()) {
          setEvents(eventsList.getEvents());
        }
      }

      @Override
      public void failure(RetrofitError error) {
        Log.d("Events", "error " + error);
        Util.showNoNetworkToast(getActivity());
      }
    });
    // The first argument is in Cache-Control syntax and allows a cached response up to 54000
    // seconds (15 hours) old.
    AttStadiumApplication.getInstance().getAttStadiumApi().getEvents(
        "public, max-age=54000", mCancelableCallback);

  }

  @Override
  public void onDetach() {
    mCancelableCallback.cancel();
    super.onDetach();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilds the options menu on every resume, so it reflects the current state.
    getActivity().invalidateOptionsMenu();
  }

  private void setEvents(List<Event> events) {
    GregorianCalendar today = new GregorianCalendar();
    Event gamedayEvent = null;
    final AppConfig appConfig = AttStadiumApplication.getInstance().getAppConfig();
    // Forcing applies only when the config flag is set and a forced id is present. Otherwise
    // today's date is matched.
    boolean forceGamedayEvent = (appConfig.isForceGameday() && appConfig.getForceGamedayEventId() != null);
    for (Event event : events) {

      if (!forceGamedayEvent) {
				/*If we are not forcing a specific event, take today's event if it is a gameday event */
        if (event.getDate() == null) {
          // Events without a date cannot match today, so they are skipped.
          continue;
        }
        GregorianCalendar eventCal = new GregorianCalendar();
        eventCal.setTime(event.getDate());
        // Year, month and day are compared in the device's default time zone. The time of day is
        // ignored, so 09:00 and 21:00 on the same date both match.
        if (today.get(Calendar.YEAR) == eventCal.get(Calendar.YEAR) && today.get(Calendar.MONTH) == eventCal.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == eventCal.get(Calendar.DAY_OF_MONTH)) {
          if (event.isGameday()) {
            gamedayEvent = event;
          }
          // Stops at the first event dated today even if it is not a gameday event. For example, a
          // non-gameday event listed before a game on the same day leaves gamedayEvent null.
          break;
        }
      } else if (event.getId().trim().equals(appConfig.getForceGamedayEventId())) {
				/*If we are forcing a specific event (for testing purposes only)
		    	check to see if the event is the one we're forcing.
		    	If so, set the gameday event */
        if (event.getId().trim().equals(appConfig.getForceGamedayEventId())) {
          // The event id is trimmed before comparison, but the forced id is compared as stored.
          gamedayEvent = event;
          break;
        }
      }
    }

    // Runs even when the result is null, which clears any event passed to newInstance.
    setEvent(gamedayEvent);
  }

  private void setEvent(Event gamedayEvent) {
    mGamedayEvent = gamedayEvent;

  }

  @Override
  public void onClick(View v) {
    boolean isGameDay = AttStadiumApplication.isGameday();
    boolean isInsideGeofence = AttStadiumApplication.getInstance().isInsideAttStadiumGeofence();

    Intent intent = null;

    // Each case either acts directly and leaves intent null, or sets intent to an inactive-feature
    // screen that is started after the switch.
    switch (v.getId()) {
      case R.id.stadiumMapButton:

        ((AtTheStadiumActivity) getActivity()).doMap();
        break;
      case R.id.eventDayScheduleButton:
        // Needs both a loaded gameday event and gameday status. If either is missing, the tap goes
        // to the inactive screen.
        if (mGamedayEvent == null || !isGameDay) {
          intent = InactiveFeatureActivity.getInstance(getActivity(), InactiveFeatureActivity.TYPE_EVENT_DAY);
          break;
        }

        ActivityAnimationHelper.startActivity(getActivity(), GamedayInfoActivity.getStartIntent(getActivity(), mGamedayEvent));
        break;
      case R.id.pinMyCarButton:
        if (!isInsideGeofence) {
          intent = InactiveFeatureActivity.getInstance(getActivity(), InactiveFeatureActivity.TYPE_PIN_MY_CAR);
          break;
        }
        ((AtTheStadiumActivity) getActivity()).doMarkSpot();
        break;
      case R.id.findMySeatButton:
        if (!isInsideGeofence) {
          intent = InactiveFeatureActivity.getInstance(getActivity(), InactiveFeatureActivity.TYPE_FIND_MY_SEAT);
          break;
        }
        ((AtTheStadiumActivity) getActivity()).doSeat();
        break;
      case R.id.myTicketsButton:
        ActivityAnimationHelper.startActivity(getActivity(), MyTicketsActivity.getStartIntent(getActivity()));
        break;
      case R.id.augmentedRealityButton:

        // Augmented reality is offered only on non-gameday days, which is the opposite condition
        // to the event-day button.
        if (AttStadiumApplication.isNonGameDay()) {
          launchAugmentedReality();
        } else {
          intent = InactiveFeatureActivity.getInstance(getActivity(), InactiveFeatureActivity.TYPE_AUGMENTED_REALITY);
        }
        break;
      case R.id.contactStadiumSecurityButton:
        // Security reporting is available only inside the stadium geofence.
        if (isInsideGeofence) {
          ActivityAnimationHelper.startActivity(getActivity(), ReportIncidentActivity.getStartIntent(getActivity()));
          break;
        }
        intent = InactiveFeatureActivity.getInstance(getActivity(), InactiveFeatureActivity.TYPE_CONTACT_SECURITY);
        break;
      default:
        // Catches any view that uses this listener without a case of its own.
        Toast.makeText(v.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
        break;
    }

    // A null intent means the case already acted or nothing applies.
    if (intent == null) {
      return;
    }

    ActivityAnimationHelper.startActivity(getActivity(), intent);
  }

  public void launchAugmentedReality() {
    ActivityAnimationHelper.startActivity(getActivity(), AugmentedRealityTutorialActivity.getStartIntent(getActivity()));
  }

  private void updateState() {
    // Full opacity when the condition holds, otherwise 0.2.
    float gameDayAlpha = AttStadiumApplication.isGameday() ? 1 : 0.2f;
    float geofenceAlpha = AttStadiumApplication.getInstance().isInsideAttStadiumGeofence() ? 1 : 0.2f;

    mEventDayButton.setAlpha(gameDayAlpha);
    mFindMySeatButton.setAlpha(gameDayAlpha);
    mFindMyCarButton.setAlpha(gameDayAlpha);
    mAugmentedButton.setAlpha(geofenceAlpha);
    mContactSecurityButton.setAlpha(gameDayAlpha);
  }

}
