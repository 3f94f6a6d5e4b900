/*
 * Exercises the stadium map screens shown inside WeltazoHostActivity. setUp grants fine location,
 * simulates a GPS fix, opens the stadium map from the event day and chooses section 203 through
 * TestHost. Each test clicks a button that starts the host activity. open builds that activity and
 * waits for a fragment in weltazo_fragment, and shown returns that fragment for checks on lists,
 * web pages, map overlays and route instructions. tearDown closes the database and clears the user
 * profile singleton by reflection, so the chosen seat does not carry into the next test.
 */
package com.weltazo.dallas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.WeltazoHostActivity;
import com.weltazo.dallas.content.DirectionsListFragment;
import com.weltazo.dallas.content.FacilityWebView;
import com.weltazo.dallas.misc.DestinationSelectorLayout;
import com.weltazo.dallas.userprofile.UserProfileEntity;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.content.WFTag;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.IndoorMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The stadium screens as the app opens them, with the seat the fan chose through My Seat. */
@RunWith(RobolectricTestRunner.class)
public class StadiumScreensTest {

    /**
     * Replaced by each open; shown reads the current fragment from it.
     */
    private WeltazoHostActivity host;
    private Activity eventDay;
    private Activity stadiumMap;

    @Before
    public void setUp() throws Exception {
        StandInServer.startInProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the screens are allowed to read the simulated fix below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh fix at the stadium, so the start needs not wait for one.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7497);
        fix.setLongitude(-97.0931);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fan opens the stadium map screen from the gameday's event day and chooses a seat there.
        eventDay = TestHost.eventDay();
        eventDay.findViewById(R.id.stadiumMapButton).performClick();
        stadiumMap = TestHost.next(eventDay);
        // Section 203 chosen here is the seat that the directions-to-seat test routes to.
        TestHost.chooseSeat(stadiumMap, "203", 1, 6);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the database the screens opened, so the next test opens it afresh.
        Database.close();
        // The profile is a process-wide singleton; the next test starts without this one's seat.
        java.lang.reflect.Field instance = UserProfileEntity.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void amenitiesListFacilitiesByTagAndOpenOnesPage() throws Exception {
        ListFragment facilities = restrooms();
        // The tag's first facility must be a Men's Restroom, and its id builds the expected page
        // address.
        WFFacility facility = (WFFacility) facilities.getListAdapter().getItem(0);
        assertTrue(facility.getTitle(), facility.getTitle().startsWith("Men's Restroom"));
        // A null view is enough for this click; runFor then lets the fragment change commit.
        facilities.getListView().performItemClick(null, 0, 0);
        TestHost.runFor(200);

        Fragment page = shown();
        assertTrue(String.valueOf(page), page instanceof FacilityWebView);
        WebView web = (WebView) page.getView().findViewById(com.weltazo.dallas.R.id.webview);
        // The page address must end in the chosen facility's id.
        assertEquals("http://127.0.0.1:8089/weltazo/api/1/content/facility/" + facility.getId(),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void showAllOnMapPutsTheListedFacilitiesOnTheMap() throws Exception {
        // show_all_on_map swaps the map fragment into the host.
        restrooms().getView().findViewById(com.weltazo.dallas.R.id.show_all_on_map).performClick();
        TestHost.runFor(200);
        Fragment map = shown();
        assertTrue(String.valueOf(map), map instanceof StadiumMapFragment);
        // Two overlays, one for each facility the restrooms helper waited for.
        assertEquals(2, ((StadiumMapFragment) map).getAllOverlays().size());
    }

    @Test
    public void aPauseWhileTheScreenLoadsStillEndsOnItsList() throws Exception {
        stadiumMap.findViewById(R.id.whatsHereButton).performClick();
        // Built here rather than through open, so the pause and resume come straight after setup.
        final ActivityController<WeltazoHostActivity> controller = Robolectric.buildActivity(WeltazoHostActivity.class,
                shadowOf(stadiumMap).getNextStartedActivity()).setup();
        // the screen goes off before the map data is in, and on again
        controller.pause().resume();
        // The list fragment must still arrive after the resume.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return controller.get().getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment) instanceof ListFragment;
            }
        }));
    }

    /** The list of the Men's Restrooms tag, opened from What's Here. */
    private ListFragment restrooms() throws Exception {
        stadiumMap.findViewById(R.id.whatsHereButton).performClick();
        open(shadowOf(stadiumMap).getNextStartedActivity());
        final ListFragment tags = (ListFragment) shown();
        // The tag list fills asynchronously, so the test waits for a non-empty adapter before
        // clicking.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return tags.getListAdapter() != null && tags.getListAdapter().getCount() > 0;
            }
        }));
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = tags.getListAdapter();
        int restrooms = -1;
        // Names are collected so a failed search reports every tag seen. If the name appears
        // twice, the last match wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((WFTag) adapter.getItem(i)).getName());
            if (names.get(i).equals("Men's Restrooms")) {
                restrooms = i;
            }
        }
        assertTrue(String.valueOf(names), restrooms >= 0);
        tags.getListView().performItemClick(null, restrooms, restrooms);
        TestHost.runFor(200);

        final ListFragment facilities = (ListFragment) shown();
        // Exactly two facilities are expected under this tag, and the map test's overlay count
        // relies on that.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return facilities.getListAdapter() != null && facilities.getListAdapter().getCount() == 2;
            }
        }));
        return facilities;
    }

    @Test
    public void directionsToSeatRouteFromTheDoubleTappedLocationToTheSection() throws Exception {
        stadiumMap.findViewById(R.id.directionsToSeatButton).performClick();
        open(shadowOf(stadiumMap).getNextStartedActivity());
        final Fragment map = shown();
        assertTrue(String.valueOf(map), map instanceof StadiumMapFragment);
        // The seat is the end; a start from the selector brings up the indoor map with the route.
        DestinationSelectorLayout selector = (DestinationSelectorLayout) find(map.getView(), DestinationSelectorLayout.class);
        assertEquals("My Seat", selector.getEndPoint());
        // A negative return is treated as the name not being offered.
        assertTrue(selector.setStartPoint("Team Store") >= 0);
        selector.findViewById(com.weltazo.dallas.R.id.go_button).performClick();
        // The indoor map must be laid out with a width first, because the taps below aim at its
        // centre.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                View view = find(map.getView(), IndoorMapView.class);
                return view != null && view.getWidth() > 0;
            }
        }));
        final TextView instructions = (TextView) map.getView().findViewById(com.weltazo.dallas.R.id.instructions_text);
        // Cleared so the wait below sees only text produced by the double tap's route.
        instructions.setText("");
        View indoor = find(map.getView(), IndoorMapView.class);
        float x = indoor.getWidth() / 2f;
        float y = indoor.getHeight() / 2f;
        // Two down-up pairs 150 ms apart at the same point, each lasting 50 ms, form the double
        // tap. All event times share one base, so the gap is fixed.
        long t = SystemClock.uptimeMillis();
        indoor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        indoor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        indoor.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        indoor.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));

        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return instructions.getText().length() > 0;
            }
        }));
        // The double-tapped location must resolve on map 1.
        assertEquals(1, ServiceProvider.getLocationProvider().getLastResult().mapId);
        // Section 203 is upstairs: from the tapped walkway (Section 104's) over the stairs and round the
        // east side, 1857 map units of 1.33 m.
        assertEquals("Take the stairs up to Upper concourse", instructions.getText().toString());
        assertEquals("Total distance: 8102 feet", ((TextView) map.getView()
                .findViewById(com.weltazo.dallas.R.id.instructions_distance_total)).getText().toString());
    }

    @Test
    public void directionsToStadiumShowTheOutdoorRoute() throws Exception {
        // Here the directions come from the driving and parking screen rather than the stadium
        // map.
        eventDay.findViewById(R.id.drivingParking).performClick();
        Activity driving = TestHost.next(eventDay);
        driving.findViewById(R.id.directionsToStadiumButton).performClick();
        open(shadowOf(driving).getNextStartedActivity());
        final Fragment map = shown();
        assertTrue(String.valueOf(map), map instanceof StadiumMapFragment);
        DestinationSelectorLayout selector = (DestinationSelectorLayout) find(map.getView(), DestinationSelectorLayout.class);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Current Location takes the fix simulated in setUp as the start.
        assertTrue(selector.setStartPoint("Current Location") >= 0);
        assertTrue(selector.setEndPoint("Lot 1") >= 0);
        selector.findViewById(com.weltazo.dallas.R.id.go_button).performClick();
        final View bar = map.getView().findViewById(com.weltazo.dallas.R.id.show_directions_bar);
        // The directions bar becomes visible once the route is back.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return bar.getVisibility() == View.VISIBLE;
            }
        }));
        map.getView().findViewById(com.weltazo.dallas.R.id.show_directions_list).performClick();
        TestHost.runFor(200);

        // From the fix south of the lots, the stand-in's route first heads north to the lot's route.
        DirectionsListFragment list = (DirectionsListFragment) host.getSupportFragmentManager()
                .findFragmentByTag(DirectionsListFragment.TAG);
        // The steps list is looked up by tag on the host, not in weltazo_fragment.
        ListAdapter steps = ((android.widget.ListView) list.getView()
                .findViewById(com.weltazo.dallas.R.id.directions_list)).getAdapter();
        assertTrue(steps.getCount() > 1);
        // Step 0 is matched on its toString, which the assertion message also prints on failure.
        assertTrue(String.valueOf(steps.getItem(0)), steps.getItem(0).toString().startsWith("Head north"));
    }

    /**
     * Depth-first search that returns the first view of the type, the root included. It returns
     * null when no view matches or when the view passed in is null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void open(Intent intent) throws Exception {
        // Each call replaces host, so shown then reads the newest screen.
        host = Robolectric.buildActivity(WeltazoHostActivity.class, intent).setup().get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return shown() != null;
            }
        }));
    }

    private Fragment shown() {
        // Null until a fragment is attached to that container, which is what open waits for.
        return host.getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment);
    }
}
