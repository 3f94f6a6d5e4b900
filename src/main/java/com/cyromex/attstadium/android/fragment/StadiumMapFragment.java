/*
 * Stadium map screen: the view shows a background picked by game-day status and two buttons that
 * open a hosted activity for directions or amenities, each tap logging an analytics event that
 * carries the argument event's title. The options menu opens the seat profile or toggles
 * accessible routing. That choice is kept in shared preferences under one key and pushed into Path
 * as excluded portal types. onCreateOptionsMenu must run before toggleAccessibleRouting, since it
 * sets both the menu item and the preferences fields that the toggle uses.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.WeltazoHostActivity;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.weltazo.dallas.userprofile.UserProfileFragmentActivity;
import com.weltazo.wflibrary.directions.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StadiumMapFragment extends BlurFragment implements View.OnClickListener {

    public static final String ARG_EVENT = "event";
    private static final String USER_ACCESSIBILITY_SETTING = "user_accessibility";

    private MenuItem mAccessibleRoutingItem;
    private SharedPreferences preferences;

    /**
     * The event goes under ARG_EVENT so getEvent can read it back; a null event is allowed, and
     * analytics then records "None" instead of a title.
     */
    public static StadiumMapFragment newInstance(Event event) {
        StadiumMapFragment frag = new StadiumMapFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_EVENT, event);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // here, so the saved routing choice would not be applied.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stadium_map, null);

        // Set up main click listeners
        view.findViewById(R.id.directionsToSeatButton).setOnClickListener(this);
        view.findViewById(R.id.whatsHereButton).setOnClickListener(this);

        // Set background image
        ImageView backgroundImage = (ImageView) view.findViewById(R.id.iv_background);
        // The game-day check runs only when the view is created, so a change takes effect only
        // once the view is rebuilt.
        if (AttStadiumApplication.isCowboysGameDay()) {
            backgroundImage.setImageResource(R.drawable.att102_android_gameday_stadiummap_background);
        } else {
            backgroundImage.setImageResource(R.drawable.att202_android_stadiummap_background);
        }
        // Runs after the image resource is set, so it works from the chosen background.
        applyBlur(backgroundImage, view.findViewById(R.id.menu_container));

        return view;
    }

    /**
     * Relies on arguments having been set as newInstance does; if they were not, getArguments
     * returns null and this call throws.
     */
    private Event getEvent() {
        return getArguments().getParcelable(ARG_EVENT);
    }

    @Override
    public void onClick(View v) {
        // 0 means nothing to log; Android resource ids are never 0, so it cannot clash with a real
        // string id.
        int analyticsEventId = 0;

        switch (v.getId()) {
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
                // Any other clicked view gets a toast and leaves analyticsEventId at 0, so nothing
                // is logged.
                Toast.makeText(v.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
        }

        if (analyticsEventId != 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The map has one entry keyed by the button's analytics string; for example, tapping
            // whatsHereButton with an event titled "Home Opener" logs {whats-here string: "Home
            // Opener"} under the gameday event name.
            if (getEvent() != null) {
                params.put(getString(analyticsEventId), getEvent().getTitle());
            } else {
                params.put(getString(analyticsEventId), "None");
            }
            PwAnalyticsModule.addEventWithParameters(
                    getActivity(),
                    getString(R.string.analytics_event_gameday),
                    params);
        }
    }

    /**
     * Called when user presses menu button, inflate main activity menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_seat_menu, menu);
        // Kept so toggleAccessibleRouting can flip this item; it is refreshed each time the menu
        // is built.
        mAccessibleRoutingItem = menu.findItem(R.id.menu_accessible_routing);

        // Loaded lazily on the first menu build; toggleAccessibleRouting relies on it already
        // being non-null.
        if (preferences == null) {
            preferences = getActivity().getSharedPreferences("weltazo", Activity.MODE_PRIVATE);
        }

        // With nothing saved the default is false, so routing starts in the stairs-only mode.
        boolean userAccessibility = preferences.getBoolean(USER_ACCESSIBILITY_SETTING, false);

        // The saved choice is reapplied to Path on every menu build, so routing always matches the
        // checkmark shown.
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
        // Stays true for the two items handled here; any other item is passed to the superclass,
        // whose result is returned.
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_my_seat:
                launchWeltazoProfileActivity();
                break;

            case R.id.menu_accessible_routing:
                toggleAccessibleRouting();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Weltazo "My Seat" activity
     */
    private void launchWeltazoProfileActivity() {
        Intent intent = new Intent(getActivity(), UserProfileFragmentActivity.class);
        intent.putExtra("isPromo", false);
        ActivityAnimationHelper.startActivity(getActivity(), intent);
    }

    /**
     * Toggles between accessible routing and normal routing and stores the choice.
     */
    private void toggleAccessibleRouting() {
        // The check state is flipped first and then read back to choose the branch; commit writes
        // synchronously, so the new value is stored before this method returns.
        mAccessibleRoutingItem.setChecked(!mAccessibleRoutingItem.isChecked());
        if (mAccessibleRoutingItem.isChecked()) {
            setUseElevatorsAndRamps();
            preferences.edit().putBoolean(USER_ACCESSIBILITY_SETTING, true).commit();
        } else {
            setUseStairsOnly();
            preferences.edit().putBoolean(USER_ACCESSIBILITY_SETTING, false).commit();
        }
    }

    /**
     * Accessible mode excludes stairs and escalators, so routes may still use elevators and any
     * portal type not listed.
     */
    private void setUseElevatorsAndRamps() {
        List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
        excludedPortalTypes.add(Path.PortalType.STAIRS);
        excludedPortalTypes.add(Path.PortalType.ESCALATOR);
        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }

    /**
     * Despite the name, only elevators are excluded here, so escalators as well as stairs stay
     * usable.
     */
    private void setUseStairsOnly() {
        List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
        excludedPortalTypes.add(Path.PortalType.ELEVATOR);
        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }
}
