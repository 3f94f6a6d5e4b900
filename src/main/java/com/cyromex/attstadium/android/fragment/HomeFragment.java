/*
 * Builds the home screen: a grid of feature buttons that open other activities, a hero image and
 * date for today's event, and an options menu for the seat profile and accessible routing. Once
 * the view exists, it requests the events list through a cancelable callback wrapper. On success,
 * setEvents picks today's event (or a configured forced event) and passes it to setEvent, which
 * loads the team image and animates it in with the date. The chosen event is kept in
 * mGamedayEvent, passed to the map and parking screens, and attached to analytics in onClick. The
 * accessible-routing choice is stored in private shared preferences and applied to the wayfinding
 * path exclusions each time the options menu is built; onResume forces that rebuild.
 */
package com.cyromex.attstadium.android.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;
import com.cyromex.attstadium.android.activity.DrivingAndParkingActivity;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.PlanningYourVisitActivity;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the single click listener for its buttons and dispatches on the view id in onClick.
 */
public class HomeFragment extends BlurFragment implements View.OnClickListener {

    /**
     * Preference key for whether routing avoids stairs and escalators; when it is absent, false is
     * used, which selects the stairs-only exclusion set.
     */
    private static final String USER_ACCESSIBILITY_SETTING = "user_accessibility";

    private ImageView mHeroImage;
    private TextView mEventDate;
    /**
     * Created with the fragment and shared by onViewCreated, which installs the real callback and
     * starts the request, and onDetach, which cancels it.
     */
    private CancelableCallback<EventsList> mCancelableCallback = new CancelableCallback<>();

    private MenuItem mAccessibleRoutingItem;
    private View mEventInformationButton;

    /**
     * Null until events arrive, and also when today has no gameday event; onClick passes it
     * unchanged to the map and parking start intents.
     */
    private Event mGamedayEvent;
    /**
     * Loaded lazily in onCreateOptionsMenu; toggleAccessibleRouting depends on that having run
     * first.
     */
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.frag_gameday, null);

        ViewStub stub = (ViewStub) view.findViewById(R.id.feature_set_stub);

        boolean fanzoneEnabled = true;

        // The stub gets its layout before inflate(), and the feature buttons looked up below come
        // from featureset_home, so those findViewById calls depend on this inflation.
        stub.setLayoutResource(R.layout.featureset_home);
        stub.inflate();

        view.findViewById(R.id.atStadiumButton).setOnClickListener(this);
        view.findViewById(R.id.planningButton).setOnClickListener(this);
        view.findViewById(R.id.cowboysExperienceAppButton).setOnClickListener(this);
        view.findViewById(R.id.fanZoneButton).setOnClickListener(this);

        ImageView ivBackground = (ImageView) view.findViewById(R.id.iv_background);
        ivBackground.setImageResource(R.drawable.att102_android_gameday_background);

        mHeroImage = (ImageView) view.findViewById(R.id.iv_hero_image);
        mEventDate = (TextView) view.findViewById(R.id.tv_event_date);

        // The null check skips layouts that lack a fan zone button; when fanzoneEnabled is false
        // the button is hidden instead of wired.
        if(view.findViewById(R.id.fanZoneButton) != null) {
            if (fanzoneEnabled) {
                view.findViewById(R.id.fanZoneButton).setOnClickListener(this);
            }
            else {
                view.findViewById(R.id.fanZoneButton).setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler is installed before the request starts below, so any response reaches this
        // code.
        mCancelableCallback.setCallback(new Callback<EventsList>() {
            @Override
            public void success(EventsList eventsList, Response response) {
                // Only apply the result while the fragment is still attached to a live activity
                if (isAdded() && !getActivity().isFinishing()){
                    setEvents(eventsList.getEvents());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure only logs and shows a no-network toast; the hero area keeps whatever it
                // showed before.
                Log.d("Events", "error " + error);
                Util.showNoNetworkToast(getActivity());
            }
        });

        // The header value asks for a public cache lifetime of 54000 seconds, which is 15 hours.
        AttStadiumApplication.getInstance().getAttStadiumApi().getEvents("public, max-age=54000", mCancelableCallback);
    }

    @Override
    public void onDetach() {
        // Cancelled before detaching, because both handlers above call getActivity(), which
        // returns null once the fragment is detached.
        mCancelableCallback.cancel();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onCreateOptionsMenu to run again, which rereads the stored accessibility choice
        // and reapplies the path exclusions when the user returns to this screen.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_seat_menu, menu);
        mAccessibleRoutingItem = menu.findItem(R.id.menu_accessible_routing);

        // Uses the private "weltazo" preferences file, fetched once and then reused by
        // toggleAccessibleRouting.
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences("weltazo", Context.MODE_PRIVATE);
        }

        // Defaults to false, so a first launch gets the stairs-only exclusion set and an unchecked
        // item.
        boolean userAccessibility = preferences.getBoolean(USER_ACCESSIBILITY_SETTING, false);

        if (userAccessibility) {
            mAccessibleRoutingItem.setChecked(true);
            setUseElevatorsAndRamps();
        } else {
            mAccessibleRoutingItem.setChecked(false);
            setUseStairsOnly();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_my_seat:
                launchWeltazoProfileActivity();
                handled = true;
                break;
            case R.id.menu_accessible_routing:
                toggleAccessibleRouting();
                handled = true;
                break;
            default:
                // Items not handled here go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void launchWeltazoProfileActivity() {
        Intent intent = new Intent(getActivity(), UserProfileFragmentActivity.class);
        // Opens the profile screen with isPromo set to false.
        intent.putExtra("isPromo", false);
        ActivityAnimationHelper.startActivity(getActivity(), intent);
    }

    private void toggleAccessibleRouting() {
        // Flips the check mark first, then reads it back to choose the exclusion set, so the
        // stored value always matches the new check state; commit() writes synchronously before
        // returning.
        mAccessibleRoutingItem.setChecked(!mAccessibleRoutingItem.isChecked());
        if (mAccessibleRoutingItem.isChecked()) {
            setUseElevatorsAndRamps();
            preferences.edit().putBoolean(USER_ACCESSIBILITY_SETTING, true).commit();
        } else {
            setUseStairsOnly();
            preferences.edit().putBoolean(USER_ACCESSIBILITY_SETTING, false).commit();
        }
    }

    private void setUseElevatorsAndRamps() {
        // Accessible mode excludes STAIRS and ESCALATOR, which leaves ELEVATOR available for
        // routes.
        List<Path.PortalType> excludedPortalTypes = new ArrayList<>();
        excludedPortalTypes.add(Path.PortalType.STAIRS);
        excludedPortalTypes.add(Path.PortalType.ESCALATOR);
        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }

    private void setUseStairsOnly() {
        // Default mode excludes only ELEVATOR; stairs and escalators both stay allowed.
        List<Path.PortalType> excludedPortalTypes = new ArrayList<>();
        excludedPortalTypes.add(Path.PortalType.ELEVATOR);
        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }

    private void setEvents(List<Event> eventList) {
        // Dates are compared by year, month and day in the device's default time zone, so the time
        // of day is ignored.
        GregorianCalendar today = new GregorianCalendar();
        Event gamedayEvent = null;

        AppConfig appConfig = AttStadiumApplication.getInstance().getAppConfig();

        // Forcing applies only when the flag is on and an id is configured; if the flag is on but
        // no id is set, the normal date search runs.
        boolean forceGamedayEvent = appConfig.isForceGameday() && appConfig.getForceGamedayEventId() != null;

        for (Event event : eventList) {
            if (!forceGamedayEvent) {
                // Events without a date can never match today, so they are skipped.
                if (event.getDate() == null) {
                    continue;
                }
                GregorianCalendar eventCal = new GregorianCalendar();
                eventCal.setTime(event.getDate());
                if (today.get(Calendar.YEAR) != eventCal.get(Calendar.YEAR) ||
                        today.get(Calendar.MONTH) != eventCal.get(Calendar.MONTH) ||
                        today.get(Calendar.DAY_OF_MONTH) != eventCal.get(Calendar.DAY_OF_MONTH)) {
                    continue;
                }
                // The first event on today's date decides, whether it is a gameday or not
                if (event.isGameday()) {
                    gamedayEvent = event;
                }
                // The loop also stops when today's first event is not a gameday, leaving
                // gamedayEvent null. For example, events A (today, not gameday) then B (today,
                // gameday) give null.
                break;
            } else if (event.getId().trim().equals(appConfig.getForceGamedayEventId())) {
                gamedayEvent = event;
                break;
            }
        }
        // With an empty list or no match, setEvent receives null and clears the hero area.
        setEvent(gamedayEvent);
    }

    private void setEvent(Event event) {
        mGamedayEvent = event;
        // Both the found event and the application-wide gameday check must be true for the hero
        // area to be filled.
        if (mGamedayEvent != null && AttStadiumApplication.isGameday()) {
            // Hidden until the image request finishes, so that animateHeroImage can reveal them
            // from zero; INVISIBLE keeps their layout space.
            mEventDate.setVisibility(View.INVISIBLE);
            mHeroImage.setVisibility(View.INVISIBLE);

            if (event.getDate() != null) {
                // The pattern gives the full month name, the day without a leading zero and a
                // four-digit year, in the default locale. If the date is null, the text from
                // before is kept.
                SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy");
                mEventDate.setText(format.format(event.getDate()));
            }

            // onSuccess and onError run the same animation, so the date is revealed even when the
            // team image fails to load.
            AuthPicasso.with(getActivity())
                    .load(event.getTeamImageURL())
                    .into(mHeroImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            animateHeroImage();
                        }

                        @Override
                        public void onError() {
                            animateHeroImage();
                        }
                    });
        } else {
            // Clears the image and date when there is no event to show.
            mHeroImage.setImageDrawable(null);
            mEventDate.setText("");
        }
    }

    private void animateHeroImage() {
        // Start values are set before the views become visible, so no frame shows them at full
        // size or opacity.
        mEventDate.setScaleX(0);
        mEventDate.setScaleY(0);
        mEventDate.setAlpha(0);
        mHeroImage.setAlpha(0);

        mEventDate.setVisibility(View.VISIBLE);
        mHeroImage.setVisibility(View.VISIBLE);

        ObjectAnimator dateScaleX = ObjectAnimator.ofFloat(mEventDate, "scaleX", 0, 1);
        ObjectAnimator dateScaleY = ObjectAnimator.ofFloat(mEventDate, "scaleY", 0, 1);
        ObjectAnimator dateAlpha = ObjectAnimator.ofFloat(mEventDate, "alpha", 0, 1);
        ObjectAnimator heroAlpha = ObjectAnimator.ofFloat(mHeroImage, "alpha", 0, 1);

        // A tension of 1.6 lets the date grow slightly past scale 1 before settling back; the two
        // alpha animators ease in and out smoothly instead.
        dateScaleX.setInterpolator(new OvershootInterpolator(1.6f));
        dateScaleY.setInterpolator(new OvershootInterpolator(1.6f));
        dateAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        heroAlpha.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The 1000 ms duration set on the set applies to all four animators, which start together.
        animatorSet.setDuration(1000);
        animatorSet.playTogether(dateScaleX, dateScaleY, dateAlpha, heroAlpha);

        animatorSet.start();
    }      

    @Override
    public void onClick(View view) {
        // Zero means no analytics. Android resource ids are never 0, so any case that assigns one
        // triggers the logging at the end.
        int analyticsEventId = 0;
        switch (view.getId()) {
            // The fan zone, planning and at-the-stadium launches set no analytics id, so they log
            // nothing.
            case R.id.fanZoneButton:
                ActivityAnimationHelper.startActivity(getActivity(), FanZoneActivity.getStartIntent(getActivity(), false, false, false));
                break;

            case R.id.stadiumMapButton:
                // mGamedayEvent may be null here if no event matched or the request has not
                // returned yet; the same applies to the parking intent below.
                Intent mapIntent = StadiumMapActivity.getStartIntent(getActivity(), mGamedayEvent);
                ActivityAnimationHelper.startActivity(getActivity(), mapIntent);
                analyticsEventId = R.string.analytics_gameday_stadium_map;
                break;

            case R.id.drivingParking:
                // launch driving and parking activity
                Intent drivingParkingIntent = DrivingAndParkingActivity.getStartIntent(getActivity(), mGamedayEvent);
                ActivityAnimationHelper.startActivity(getActivity(), drivingParkingIntent);
                analyticsEventId = R.string.analytics_gameday_driving_and_parking;
                break;

            case R.id.planningButton:
                // launch planning your visit
                Intent planyVisitintent = PlanningYourVisitActivity.getStartIntent(getActivity());
                ActivityAnimationHelper.startActivity(getActivity(), planyVisitintent);
                break;

            case R.id.atStadiumButton:
                // launch at the stadium
                Intent atStadiumIntent = AtTheStadiumActivity.getStartIntent(getActivity());
                ActivityAnimationHelper.startActivity(getActivity(), atStadiumIntent);
                break;
            case R.id.cowboysExperienceAppButton:
                Intent experienceIntent = new Intent(getActivity(), ExperienceWebViewActivity.class);
                // The page to open is passed as the URL_TO_LOAD extra, taken from the
                // experience_url_release string resource.
                experienceIntent.putExtra("URL_TO_LOAD",
                        getString(R.string.experience_url_release));

                ActivityAnimationHelper.startActivity(getActivity(), experienceIntent);
                analyticsEventId = R.string.analytics_gameday_cowboys_experiences;
                break;
            case R.id.cowboysAppButton:
                // Opens the installed team app when the package manager has a launch intent for
                // it; otherwise it opens the app's store listing through a market URI.
                Intent launchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.yinzcam.nfl.cowboys");

                if (launchIntent != null) {
                    ActivityAnimationHelper.startActivity(getActivity(), launchIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri
                            .parse("market://details?id=com.yinzcam.nfl.cowboys"));
                    ActivityAnimationHelper.startActivity(getActivity(), intent);
                }
                analyticsEventId = R.string.analytics_gameday_cowboys_team_app;
                break;

            case R.id.directionsToSeatButton:
                ActivityAnimationHelper.startActivity(getActivity(),
                        WeltazoHostActivity.getStartIntent(getActivity(), R.string.directions_to_seat));
                analyticsEventId = R.string.analytics_gameday_directions_to_seat;
                break;
            case R.id.whatsHereButton:
                ActivityAnimationHelper.startActivity(getActivity(),
                        WeltazoHostActivity.getStartIntent(getActivity(), R.string.amenities));
                analyticsEventId = R.string.analytics_gameday_whats_here;
                break;

            default:
                // Any other clicked id shows a short "Feature Not Implemented" toast.
                Toast.makeText(view.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
                break;
        }

        if (analyticsEventId != 0) {
            HashMap<String, String> parameters = new HashMap<>();
            // The parameter key is the string of the button's analytics id, and the value is the
            // event title, or "None" when no event was chosen. Every button logs under the single
            // gameday event name.
            if (mGamedayEvent != null) {
                parameters.put(getString(analyticsEventId), mGamedayEvent.getTitle());
            } else {
                parameters.put(getString(analyticsEventId), "None");
            }

            PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_gameday), parameters);
        }
    }
}
