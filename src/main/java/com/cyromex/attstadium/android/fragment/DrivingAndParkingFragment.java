/*
 * Shows a screen with two buttons: one opens the user's parking-spot screen and the other opens
 * stadium directions. Each tap is logged to analytics, tagged with the title of the Event passed
 * in through newInstance. The options menu opens the user profile and holds a checkable
 * accessible-routing item. That item's state is saved in the shared "weltazo" preferences and
 * turned into a list of portal types that Path is told to exclude. Each time the menu is built,
 * the saved value is read again and pushed back into Path, so routing always matches the checkbox.
 */
package com.cyromex.attstadium.android.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyromex.attstadium.android.ActivityAnimationHelper;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.MyParkingSpotActivity;
import com.cyromex.attstadium.android.activity.WeltazoHostActivity;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.weltazo.dallas.userprofile.UserProfileFragmentActivity;
import com.weltazo.wflibrary.directions.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This fragment will display top level information on Driving and Parking
 */
public class DrivingAndParkingFragment extends BlurFragment implements View.OnClickListener {
	public static final String ARG_EVENT = "event";
    /**
     * Same key and same "weltazo" preferences file as EventDayFragment, so the accessible-routing
     * choice carries across both screens.
     */
    private static final String USER_ACCESSIBILITY_SETTING = "user_accessibility";
    
    /**
     * Created in onCreateOptionsMenu; its checked state is the live accessible-routing flag, which
     * toggleAccessibleRouting flips and then reads back.
     */
    private MenuItem mAccessibleRoutingItem;
	/**
	 * Opened lazily when the menu is first built; toggleAccessibleRouting depends on the menu
	 * having been built first so that this field is set.
	 */
	private SharedPreferences preferences;
    
	/**
	 * Stores the event as a parcelable argument so it survives fragment re-creation; a null event
	 * is allowed and makes analytics report "None".
	 */
	public static DrivingAndParkingFragment newInstance(Event event) {
		DrivingAndParkingFragment frag = new DrivingAndParkingFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_EVENT, event);
		frag.setArguments(args);
		return frag;
	}
	
	private Event getEvent() {
		return (Event) getArguments().getParcelable(ARG_EVENT);
	}
	
    @Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu or onOptionsItemSelected for
        // this fragment.
        setHasOptionsMenu(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driving_and_parking, null);
		
		rootView.findViewById(R.id.myPakingSpotButton).setOnClickListener(this);
		rootView.findViewById(R.id.directionsToStadiumButton).setOnClickListener(this);
		
		applyBlur(rootView.findViewById(R.id.iv_background), rootView.findViewById(R.id.menu_container));
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Zero means "log nothing"; only the two known buttons set a string resource id, so any
		// other view just shows a toast and is not logged.
		int analyticsEventId = 0;
        switch(v.getId()) {
        case R.id.myPakingSpotButton:
            Intent mapIntent = new Intent(getActivity(), MyParkingSpotActivity.class);
        	ActivityAnimationHelper.startActivity(getActivity(), mapIntent);
        	analyticsEventId = R.string.analytics_gameday_my_parking_spot;
            break;
        case R.id.directionsToStadiumButton:
        	ActivityAnimationHelper.startActivity(getActivity(), WeltazoHostActivity.getStartIntent(getActivity(), R.string.directions_to_stadium));
        	analyticsEventId = R.string.analytics_gameday_directions_and_parking_map;
            break;
        default:
            Toast.makeText(v.getContext(), "Feature Not Implemented", Toast.LENGTH_SHORT).show();
            break;
        }
        // Sends one gameday event with a single parameter: the key is the button's analytics
        // string and the value is the event title, or "None" when there is no event.
        if( analyticsEventId != 0 ) {
	        HashMap<String, String> params = new HashMap<String, String>();
	        if(getEvent() != null) {
	        	params.put(getString(analyticsEventId), getEvent().getTitle());
	        } else {
	        	params.put(getString(analyticsEventId), "None");
	        }
	        PwAnalyticsModule.addEventWithParameters(getActivity(), getString(R.string.analytics_event_gameday), params);
        }	
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.my_seat_menu, menu);
        mAccessibleRoutingItem = menu.findItem(R.id.menu_accessible_routing);

        // Reapplies the saved choice every time the menu is built so Path's exclusions match the
        // checkbox; with nothing stored it defaults to false, which means stairs-only routing.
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
        // The item is flipped first and its new state is read back to pick both the exclusions and
        // the value to persist.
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
     * Accessible routing bars stairs and escalators, so paths go through whatever portal types
     * remain.
     */
    private void setUseElevatorsAndRamps() {
    	List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
    	excludedPortalTypes.add(Path.PortalType.STAIRS);
    	excludedPortalTypes.add(Path.PortalType.ESCALATOR);
    	
    	Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }
    
    /**
     * Non-accessible routing bars only elevators, so stairs and escalators both stay allowed.
     */
    private void setUseStairsOnly() {
        List<Path.PortalType> excludedPortalTypes = new ArrayList<Path.PortalType>();
        excludedPortalTypes.add(Path.PortalType.ELEVATOR);
        
        Path.setExcludedPortalTypes(getActivity(), excludedPortalTypes);
    }
}
