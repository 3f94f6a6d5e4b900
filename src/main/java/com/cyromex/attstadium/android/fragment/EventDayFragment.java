/*
 * Builds the event-day home screen. It inflates a feature-button layout chosen by the
 * application's day flag and fetches the events list through Retrofit, using a cancelable
 * callback. The list is searched for the event to show: either the one forced by the app config,
 * or the first event dated today, kept only if it is a gameday. That event then fills a hero image
 * and a formatted date, which fade and scale in once the image load finishes or fails. The same
 * event is passed to the map and driving screens and is used in analytics on each button tap. The
 * options menu shares the accessible-routing preference and the Path exclusion logic with the
 * driving screen.
 */
package com.cyromex.attstadium.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.Util;
import com.cyromex.attstadium.android.activity.DrivingAndParkingActivity;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.GamedayInfoActivity;
import com.cyromex.attstadium.android.activity.StadiumMapActivity;
import com.cyromex.attstadium.android.activity.WeltazoHostActivity;
import com.cyromex.attstadium.android.io.CancelableCallback;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.utils.AuthPicasso;
import com.experience.android.activities.ExperienceWebViewActivity;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.weltazo.dallas.userprofile.UserProfileFragmentActivity;
import com.weltazo.wflibrary.directions.Path;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Depends on the Retrofit response to set mGamedayEvent; until it arrives, buttons start screens
 * with a null event and analytics log "None".
 */
public class EventDayFragment extends BlurFragment implements View.OnClickListener {
    private static final String USER_ACCESSIBILITY_SETTING = "user_accessibility";

    private ImageView mHeroImage;
    private TextView mEventDate;
    private View mEventInformationButton;

    private MenuItem mAccessibleRoutingItem;
    /**
     * Null until setEvents runs, and stays null when no event matches today or the forced id.
     */
    private Event mGamedayEvent;
    private SharedPreferences preferences;
    /**
     * Wraps the real Retrofit callback so onDetach can cancel delivery; the real callback is
     * attached in onViewCreated, before the request is sent.
     */
    private CancelableCallback<EventsList> mCancelableCallback = new CancelableCallback<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Only the OTHER_EVENT layout turns this off; the flag is used further down to hide the
        // fan-zone button or wire its click.
        boolean enableFanZone = true;
        View rootView = inflater.inflate(R.layout.frag_gameday, null);
        ViewStub featureStub = (ViewStub) rootView.findViewById(R.id.feature_set_stub);
        // the day flag selects which feature set layout is shown
        switch(AttStadiumApplication.getInstance().getDayFlag()) {
            // The college set wires only the map and driving buttons; the default (NFL) set also
            // wires the team-app and experiences buttons, and OTHER_EVENT wires none of these.
            case Event.COLLEGE_GAMEDAY:
                featureStub.setLayoutResource(R.layout.featureset_college_gameday);
                featureStub.inflate();
                rootView.findViewById(R.id.stadiumMapButton).setOnClickListener(EventDayFragment.this);
                rootView.findViewById(R.id.drivingParking).setOnClickListener(EventDayFragment.this);
                break;
            case Event.OTHER_EVENT:
                enableFanZone = false;
                featureStub.setLayoutResource(R.layout.featureset_other);
                featureStub.inflate();
                break;
            default:
                featureStub.setLayoutResource(R.layout.featureset_nfl_gameday);
                featureStub.inflate();
                rootView.findViewById(R.id.stadiumMapButton).setOnClickListener(EventDayFragment.this);
                rootView.findViewById(R.id.drivingParking).setOnClickListener(EventDayFragment.this);
                rootView.findViewById(R.id.cowboysAppButton).setOnClickListener(EventDayFragment.this);
                rootView.findViewById(R.id.experiencesButton).setOnClickListener(EventDayFragment.this);
                break;
        }

        //For image backgrounds
        ImageView bg = (ImageView) rootView.findViewById(R.id.iv_background);
        // The background choice depends on the application's game-day check, not on the day flag
        // used above.
        if(AttStadiumApplication.isCowboysGameDay()) {
            bg.setImageResource(R.drawable.att102_android_gameday_background);
        } else {
            bg.setImageResource(R.drawable.att202_android_gameday_bg);
        }

        mHeroImage = (ImageView) rootView.findViewById(R.id.iv_hero_image);
        mEventDate = (TextView) rootView.findViewById(R.id.tv_event_date);

        // The fan-zone button may be absent from the inflated views, so it is looked up before any
        // use.
        if (rootView.findViewById(R.id.fanZoneButton) != null) {
            if(enableFanZone) {
                rootView.findViewById(R.id.fanZoneButton).setOnClickListener(EventDayFragment.this);
            } else {
                rootView.findViewById(R.id.fanZoneButton).setVisibility(View.GONE);
            }
        }

        // Wired for every feature set; with no event loaded yet, tapping it shows a toast instead
        // of opening the info screen.
        mEventInformationButton = rootView.findViewById(R.id.eventInformationButton);
        mEventInformationButton.setOnClickListener(EventDayFragment.this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before getEvents is called so that a response delivered through the wrapper always
        // finds a target.
        mCancelableCallback.setCallback(new Callback<EventsList>() {
            @Override
            public void success(EventsList eventsList, Response response) {
                // Skips the update if the fragment was detached or its activity is finishing by
                // the time the response lands, so views are not touched after teardown.
                if (EventDayFragment.this.isAdded() && !EventDayFragment.this.getActivity().isFinishing()) {
                    setEvents(eventsList.getEvents());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Events", "error " + error);
                Util.showNoNetworkToast(getActivity());
            }
        });

        // cache TTL of 15 hours for our cancelable callback
        AttStadiumApplication.getInstance().getAttStadiumApi().getEvents("public, max-age=54000", mCancelableCallback);
    }

    @Override
    public void onDetach() {
        // prevent this if we detach prior to the resource returning
        mCancelableCallback.cancel();

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces onCreateOptionsMenu to run again, so a routing choice changed on another screen
        // is reread and reapplied to Path when this screen returns.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.my_seat_menu, menu);
        mAccessibleRoutingItem = menu.findItem(R.id.menu_accessible_routing);

        // Same lazy preference opening as the driving screen; the stored flag decides the checkbox
        // and the Path exclusions, and defaults to stairs-only.
        if(preferences == null){
            preferences = getActivity().getSharedPreferences("weltazo", 0);
        }
        boolean userAccessibility = preferences.getBoolean(USER_ACCESSIBILITY_SETTING, false);

        if(userAccessibility){
            mAccessibleRoutingItem.setChecked(true);
            setUseElevatorsAndRamps();
        } else {
            mAccessibleRoutingItem.setChecked(false);
            setUseStairsOnly();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean consumed = true;
        switch(item.getItemId()){
            case R.id.menu_my_seat:
                launchWeltazoProfileActivity();
                break;
            case R.id.menu_accessible_routing:
                toggleAccessibleRouting();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void launchWeltazoProfileActivity(){
        Intent weltazoIntent = new Intent(getActivity(), UserProfileFragmentActivity.class);
        weltazoIntent.putExtra("isPromo", false);
        ActivityAnimationHelper.startActivity(getActivity(), weltazoIntent);
    }

    private void toggleAccessibleRouting(){
        // Flip first, then read the new state back to choose the exclusions and the value to
        // commit.
        mAccessibleRoutingItem.setChecked(!mAccessibleRoutingItem.isChecked());

        if(mAccessibleRoutingItem.isChecked()){
            setUseElevatorsAndRamps();
            preferences.edit().putBoolean(USER_ACCESSIBILITY_SETTING, true).commit();
        } else {
            setUseStairsOnly();
            preferences.edit().putBoolean(USER_ACCESSIBILITY_SETTING, false).commit();
        }
    }

    /**
     * Excludes stairs and escalators so computed paths avoid them.
     */
    private void setUseElevatorsAndRamps() {
        List<Path.PortalType> excludedPortalTypes = new ArrayList<>();
        excludedPortalTypes.add(Path.PortalType.STAIRS);
        excludedPortalTypes.add(Path.PortalType.ESCALATOR);

        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }

    /**
     * Excludes only elevators; stairs and escalators remain usable.
     */
    private void setUseStairsOnly() {
        List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
        excludedPortalTypes.add(Path.PortalType.ELEVATOR);

        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }

    /**
     * Chooses at most one event and always ends by calling setEvent, which clears the hero view
     * when the result is null.
     */
    private void setEvents(List<Event> events) {
        Event event = null;
        GregorianCalendar today = new GregorianCalendar();

        //first check for force gameday
        AppConfig config = AttStadiumApplication.getInstance().getAppConfig();
        // Forcing only applies when the config flag is on and an id is present; otherwise the date
        // search runs.
        boolean forceGameday = config.isForceGameday() && config.getForceGamedayEventId() != null;

        for(Event gamedayEvent : events) {
            //if forcing an event, check id. Otherwise, stop at the first event on today's date.
            if(forceGameday) {
                // Only the event's id is trimmed before comparison; if no id matches, the event
                // stays null and dates are never checked.
                if(gamedayEvent.getId().trim().equals(config.getForceGamedayEventId())) {
                    event = gamedayEvent;
                    break;
                }
            } else {
                // Events without a date can never match today and are skipped.
                if (gamedayEvent.getDate() == null) {
                    continue;
                }
                GregorianCalendar eventTime = new GregorianCalendar();
                eventTime.setTime(gamedayEvent.getDate());

                // Compares calendar date only (year, month, day) in the device's default time
                // zone, ignoring time of day.
                if(today.get(GregorianCalendar.YEAR) == eventTime.get(GregorianCalendar.YEAR) &&
                        today.get(GregorianCalendar.MONTH) == eventTime.get(GregorianCalendar.MONTH) &&
                        today.get(GregorianCalendar.DAY_OF_MONTH) == eventTime.get(GregorianCalendar.DAY_OF_MONTH)) {

                    // The loop stops at the first event dated today even when it is not a gameday.
                    // Example: with B (today, not gameday) before C (today, gameday), the result
                    // is null and C is never looked at.
                    if(gamedayEvent.isGameday()) {
                        event = gamedayEvent;
                    }
                    break;
                }
            }
        }

        setEvent(event);
    }

    private void setEvent(Event event) {
        mGamedayEvent = event;

        // data changed, so we need to refresh the stuff in the hero view
        if (mGamedayEvent != null) {
            // Both views are hidden until the image load finishes, so the animation starts them
            // from invisible rather than flashing the old content.
            mEventDate.setVisibility(View.INVISIBLE);
            mHeroImage.setVisibility(View.INVISIBLE);

            // Setup appropriate event data
            if (event.getDate() != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy");
                mEventDate.setText(formatter.format(event.getDate()));
            }

            // The load calls back on success or on error, and both paths run the same animation,
            // so the date appears even without an image.
            AuthPicasso.with(getActivity())
                    .load(event.getTeamImageURL())
                    .into(mHeroImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            animateHeroImage();
                        }

                        @Override
                        public void onError() {
                            // animate in anyway so the date still shows
                            animateHeroImage();
                        }
                    });
        } else {
            // A null event clears both views; they are not hidden, so whatever was made visible
            // earlier stays visible but empty.
            mHeroImage.setImageDrawable(null);
            mEventDate.setText("");
        }
    }

    private void animateHeroImage() {
        // Scale and alpha are zeroed before the views become visible, so the first frame shows
        // nothing rather than the full-size views.
        mEventDate.setScaleX(0.0f);
        mEventDate.setScaleY(0.0f);
        mEventDate.setAlpha(0);
        mHeroImage.setAlpha(0);

        mEventDate.setVisibility(View.VISIBLE);
        mHeroImage.setVisibility(View.VISIBLE);

        ObjectAnimator scaleAnimX = ObjectAnimator.ofFloat(mEventDate, "scaleX", 0.0f, 1.f);
        ObjectAnimator scaleAnimY = ObjectAnimator.ofFloat(mEventDate, "scaleY", 0.0f, 1.f);
        ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(mEventDate, "alpha", 0.0f, 1.f);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(mHeroImage, "alpha", 0.0f, 1.f);

        // An overshoot tension of 1.6 makes the date grow slightly past full size and settle back
        // to 1.
        scaleAnimX.setInterpolator(new OvershootInterpolator(1.6f));
        scaleAnimY.setInterpolator(new OvershootInterpolator(1.6f));
        alphaAnim1.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim2.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        // All four animators share the 1000 ms duration and run together, so the fade of the image
        // and the pop of the date finish at the same time.
        set.setDuration(1000);
        set.playTogether(scaleAnimX, scaleAnimY, alphaAnim1, alphaAnim2);
        set.start();
    }

    @Override
    public void onClick(View v) {
        // Zero means no analytics; only the map, driving, experiences, team-app, seat-directions
        // and what's-here cases set an id.
        int analyticsEventId = 0;
        switch (v.getId()) {
            case R.id.fanZoneButton:
                ActivityAnimationHelper.startActivity(getActivity(), FanZoneActivity.getStartIntent(getActivity(), false, false, false));
                //dont have sub item for analytics
                break;
            case R.id.stadiumMapButton:
                // mGamedayEvent may still be null here if the events request has not finished or
                // nothing matched.
                Intent mapIntent = StadiumMapActivity.getStartIntent(getActivity(), mGamedayEvent);
                ActivityAnimationHelper.startActivity(getActivity(), mapIntent);
                analyticsEventId = R.string.analytics_gameday_stadium_map;
                break;
            case R.id.drivingParking:
                Intent drivingIntent = DrivingAndParkingActivity.getStartIntent(getActivity(), mGamedayEvent);
                ActivityAnimationHelper.startActivity(getActivity(), drivingIntent);
                analyticsEventId = R.string.analytics_gameday_driving_and_parking;
                break;
            case R.id.eventInformationButton:
                if (mGamedayEvent != null) {
                    Intent infoIntent = GamedayInfoActivity.getStartIntent(getActivity(), mGamedayEvent);
                    ActivityAnimationHelper.startActivity(getActivity(), infoIntent);
                } else {
                    Toast.makeText(getActivity(), "Event Information Unavailable", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.experiencesButton:
                Intent expIntent = new Intent(getActivity(), ExperienceWebViewActivity.class);
                expIntent.putExtra("URL_TO_LOAD", getString(R.string.experience_url_release));
                ActivityAnimationHelper.startActivity(getActivity(), expIntent);
                analyticsEventId = R.string.analytics_gameday_cowboys_experiences;
                break;
            case R.id.cowboysAppButton:
                PackageManager pm = getActivity().getPackageManager();
                // Returns null when the package is not installed, which sends the user to the
                // store listing instead.
                Intent launchIntent = pm.getLaunchIntentForPackage("com.yinzcam.nfl.cowboys");

                if (launchIntent != null) {
                    ActivityAnimationHelper.startActivity(getActivity(), launchIntent);
                } else {
                    Intent storeIntent = new Intent();
                    // The store listing is opened from an Intent that carries only the market URI
                    // as data.
                    storeIntent.setData(Uri.parse("market://details?id=com.yinzcam.nfl.cowboys"));
                    ActivityAnimationHelper.startActivity(getActivity(), storeIntent);
                }
                analyticsEventId = R.string.analytics_gameday_cowboys_team_app;
                break;
            case R.id.directionsToSeatButton:
                ActivityAnimationHelper.startActivity(getActivity(), WeltazoHostActivity.getStartIntent(getActivity(), R.string.directions_to_seat));
                analyticsEventId = R.string.analytics_gameday_directions_to_seat;
                break;
            case R.id.whatsHereButton:
                ActivityAnimationHelper.startActivity(getActivity(), WeltazoHostActivity.getStartIntent(getActivity(), R.string.amenities));
                analyticsEventId = R.string.analytics_gameday_whats_here;
                break;
            default:
                Toast.makeText(v.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
                break;
        }
        // One gameday event with a single parameter: the key is the button's analytics string and
        // the value is the event title, or "None" without an event.
        if( analyticsEventId != 0 ) {
            HashMap<String, String> params = new HashMap<>();
            if (mGamedayEvent != null) {
                params.put(getString(analyticsEventId), mGamedayEvent.getTitle());
            } else {
                params.put(getString(analyticsEventId), "None");
            }
            PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_gameday), params);
        }
    }
}
