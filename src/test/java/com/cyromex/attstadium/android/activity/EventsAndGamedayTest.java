/*
 * Checks the event and stadium screens against a server that StandInServer runs in-process: the
 * upcoming events list and its offline cache, an event's detail with ticket and share actions, the
 * event-day tabs, indoor map directions, a saved parking spot and the security report text. Each
 * test opens its screens through TestHost's navigation helpers, then reads views directly or
 * inspects the intents the screens start. The private helpers below open the events list, wait for
 * it to load, read row text, search view trees, fake installed share apps and fetch a map
 * fragment's GoogleMap. The two offline tests stop the server and restart it in a finally block,
 * so later tests find it running again.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.fragment.UpcomingEventListFragment;
import com.example.android.common.view.SlidingTabLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Upcoming events, event day, gameday info, parking spot and contact security against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventsAndGamedayTest {

    @Before
    public void setUp() {
        // Called before every test, including the ones that stop the server, so each test starts
        // with it up.
        StandInServer.startInProcess();
    }

    @Test
    public void eventsListShowsTheUpcomingEventsInDateOrder() throws Exception {
        EventsActivity events = events(TestHost.drawer(R.string.item_planning_your_visit));

        ListView list = waitForList(events);
        // Today's event is kept all day; the scrimmage is past.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Season Opener", rowText(list, 0, R.id.tv_event_name));
        assertEquals("College Classic", rowText(list, 1, R.id.tv_event_name));
        assertEquals("Spring Concert", rowText(list, 2, R.id.tv_event_name));
        // The list also writes its data to a cache file;
        // eventsListShowsTheCachedEventsWhenTheStandInIsDown reads it back.
        assertTrue(new java.io.File(events.getCacheDir(), "Events.cache").exists());
    }

    @Test
    public void detailScreenBuysTicketsAndOffersTheShareChoices() throws Exception {
        EventsActivity events = events(TestHost.drawer(R.string.item_planning_your_visit));
        ListView list = waitForList(events);
        // Position 1 is the second event in date order, the one the assertions below expect.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        UpcomingEventDetailActivity detail = (UpcomingEventDetailActivity) TestHost.next(events);
        assertEquals("College Classic", ((TextView) detail.findViewById(R.id.tv_event_name)).getText().toString());
        assertEquals("Two college rivals meet on neutral ground.",
                ((TextView) detail.findViewById(R.id.tv_event_description)).getText().toString());

        detail.findViewById(R.id.btn_buy_tickets).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(GenericWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The ticket URL ends in the event's own id.
        assertTrue(web.getStringExtra("url").endsWith("/files/tickets/1002.html"));

        // Mail accepts both plain-text SEND and mailto SENDTO, while Notes accepts only plain-text
        // SEND, so each filter is seen separately.
        installApp("com.example.mail", "Mail", true);
        installApp("com.example.notes", "Notes", false);
        shadowOf(detail).clickMenuItem(R.id.menu_item_share);
        // Gives the share menu item time to build and show its chooser dialog.
        TestHost.runFor(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView choices = dialog.getListView();
        // Both fake apps appear, so the chooser lists apps that take plain-text SEND, not only
        // mail apps.
        assertEquals(2, choices.getAdapter().getCount());
        assertEquals("Mail", rowText(choices, 0, 0));
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("com.example.mail", mail.getPackage());
        // The event name goes into the mailto subject URL-encoded, with the space written as %20.
        assertTrue(mail.getData().toString().startsWith("mailto:?subject=College%20Classic&body="));
    }

    @Test
    public void eventDayOpensTheGamedayInfoTabs() throws Exception {
        EventDayActivity eventDay = TestHost.eventDay();
        eventDay.findViewById(R.id.eventInformationButton).performClick();
        GamedayInfoActivity info = (GamedayInfoActivity) TestHost.next(eventDay);

        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        // The pager's page count and the tab strip's child count must agree at five, one tab per
        // page.
        assertEquals(5, pager.getAdapter().getCount());
        // The SlidingTabLayout's first child holds the tab title views; their order follows the
        // pages.
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) info.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        assertEquals(info.getString(R.string.event_timeline), ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals(info.getString(R.string.event_pre_game), ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("4:00 PM", ((TextView) pager.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Gates open", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
        // Searches the whole pager because the kickoff row may be on a page other than the first
        // one shown.
        assertTrue("the kickoff at 7:25PM keeps its minutes", textShown(pager, "7:25 PM"));
        assertTrue(textShown(pager, "Parking lots open at noon."));
    }

    @Test
    public void stadiumMapOpensTheIndoorMapWithDirectionsToTheSeat() throws Exception {
        EventDayActivity eventDay = TestHost.eventDay();
        eventDay.findViewById(R.id.stadiumMapButton).performClick();
        Activity map = TestHost.next(eventDay);
        map.findViewById(R.id.directionsToSeatButton).performClick();
        Intent indoor = shadowOf(map).getNextStartedActivity();
        assertEquals(WeltazoHostActivity.class.getName(), indoor.getComponent().getClassName());
        // The indoor map is told which screen to open through the targetFrag extra, which holds
        // the string resource id itself; 0 means the extra is missing.
        assertEquals(R.string.directions_to_seat, indoor.getIntExtra("targetFrag", 0));
    }

    @Test
    public void parkingSpotIsSavedAndShownAgain() throws Exception {
        EventDayActivity eventDay = TestHost.eventDay();
        eventDay.findViewById(R.id.drivingParking).performClick();
        Activity driving = TestHost.next(eventDay);
        driving.findViewById(R.id.myPakingSpotButton).performClick();
        Intent spotIntent = shadowOf(driving).getNextStartedActivity();

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.7490);
        here.setLongitude(-97.0910);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is simulated before MyParkingSpotActivity is built, so the spot marked below is
        // at these coordinates.
        shadowOf(locations).simulateLocation(here);

        ActivityController<MyParkingSpotActivity> first = Robolectric.buildActivity(MyParkingSpotActivity.class, spotIntent).setup();
        TestHost.runFor(100);
        first.get().findViewById(R.id.btn_mark_my_spot).performClick();
        // The first screen is fully torn down, so the second one can only find the spot if it was
        // stored outside the activity.
        first.pause().stop().destroy();

        MyParkingSpotActivity again = Robolectric.buildActivity(MyParkingSpotActivity.class, spotIntent).setup().get();
        TestHost.runFor(100);
        LatLng shown = map(again).getCameraPosition().target;
        // The map centres on the stored spot, checked to 1e-9 degrees, that is, the exact value
        // written.
        assertEquals(32.7490, shown.latitude, 1e-9);
        assertEquals(-97.0910, shown.longitude, 1e-9);
    }

    @Test
    public void contactSecurityTextsTheChosenSeat() throws Exception {
        // the device stands inside the stadium's geofence
        AttStadiumApplication.getInstance().setInsideAttStadiumGeofence(true);
        Activity atStadium = TestHost.drawer(R.string.item_at_the_stadium);
        atStadium.findViewById(R.id.contactStadiumSecurityButton).performClick();
        ReportIncidentActivity report = (ReportIncidentActivity) TestHost.next(atStadium);

        Spinner section = (Spinner) report.findViewById(R.id.input_section);
        // Section 103 is picked by its position in the adapter, since the spinner is set by index.
        section.setSelection(((android.widget.ArrayAdapter<String>) section.getAdapter()).getPosition("103"));
        // Each selection gets time to refill the next spinner, which depends on it: the row
        // choices follow the section, and the seat choices follow the row.
        TestHost.runFor(100);
        Spinner row = (Spinner) report.findViewById(R.id.input_row);
        assertEquals(3, row.getAdapter().getCount());
        // Position 1 must appear as row "2" in the message checked below.
        row.setSelection(1);
        TestHost.runFor(100);
        Spinner seat = (Spinner) report.findViewById(R.id.input_seat);
        assertEquals(8, seat.getAdapter().getCount());
        seat.setSelection(3);
        TestHost.runFor(100);
        ((EditText) report.findViewById(R.id.input_incident)).setText("Spilled drink on the stairs");
        report.findViewById(R.id.btn_send).performClick();

        Intent sms = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:" + report.getString(R.string.report_message_short_code), sms.getData().toString());
        // The incident type is never picked, yet the message is expected to carry "Medical
        // Emergency"; the seat is taken from the spinner's current item rather than written out.
        assertEquals(report.getString(R.string.report_message_format, "Medical Emergency", "103", "2",
                seat.getSelectedItem(), "Spilled drink on the stairs"), sms.getStringExtra("sms_body"));
    }

    @Test
    public void eventsListTheStandInCannotServeShowsTheNoConnectionToast() throws Exception {
        // Gets the in-process server and stops it, so every request in this test fails.
        StandInServer.startInProcess().stop();
        try {
            Activity plan = TestHost.drawer(R.string.item_planning_your_visit);
            // the main screen's and its home's own events requests fail first, with the same toast
            assertTrue(TestHost.runUntil(new TestHost.Condition() {
                @Override
                public boolean holds() {
                    // Two no-connection toasts from the screens opened on the way must appear
                    // first; counting them exactly keeps the events screen's toast apart from
                    // theirs.
                    return ShadowToast.shownToastCount() == 2;
                }
            }));
            // Clears the earlier toasts so the wait below only sees a toast from the events
            // screen.
            ShadowToast.reset();
            EventsActivity events = events(plan);
            assertTrue(TestHost.runUntil(new TestHost.Condition() {
                @Override
                public boolean holds() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            }));
            assertEquals(events.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
            UpcomingEventListFragment list = (UpcomingEventListFragment) events.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
            // With the request failed and no cached events, the list never gets an adapter.
            assertNull(list.getListAdapter());
        } finally {
            StandInServer.startInProcess();
        }
    }

    @Test
    public void eventsListShowsTheCachedEventsWhenTheStandInIsDown() throws Exception {
        Activity plan = TestHost.drawer(R.string.item_planning_your_visit);
        // Loading once while the server is up writes the cache that the offline open below reads.
        waitForList(events(plan));
        StandInServer.startInProcess().stop();
        try {
            // The same three events, in the same order, must come back with the server stopped.
            ListView list = waitForList(events(plan));
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("College Classic", rowText(list, 1, R.id.tv_event_name));
        } finally {
            StandInServer.startInProcess();
        }
    }

    /** The events list that the plan screen's events button opens. */
    private static EventsActivity events(Activity plan) throws Exception {
        // Returns what TestHost.next gives for the plan screen after the events button is clicked,
        // cast to the events screen.
        plan.findViewById(R.id.eventsButton).performClick();
        return (EventsActivity) TestHost.next(plan);
    }

    private static ListView waitForList(final EventsActivity events) throws Exception {
        // Looked up once; the loop then polls this fragment until its adapter is set.
        final UpcomingEventListFragment fragment = (UpcomingEventListFragment) events.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return fragment.getListAdapter() != null;
            }
        }));
        return fragment.getListView();
    }

    private static String rowText(ListView list, int position, int textViewId) {
        View row = list.getAdapter().getView(position, null, list);
        // An id of 0 means the row itself is the TextView, as in the share chooser's rows.
        return ((TextView) (textViewId == 0 ? row : row.findViewById(textViewId))).getText().toString();
    }

    private static boolean textShown(View view, String text) {
        // Compares trimmed text, so padding spaces around a label do not stop a match; otherwise
        // the search goes depth-first through child views.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (textShown(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Installs an app that takes plain text, and e-mail too when asked. */
    private static void installApp(String packageName, String label, boolean mail) throws Exception {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.pm.ActivityInfo activity = new android.content.pm.ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".ShareActivity";
        activity.nonLocalizedLabel = label;
        android.content.pm.PackageInfo packageInfo = new android.content.pm.PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        activity.applicationInfo = packageInfo.applicationInfo;
        // The package, its activity and the activity's intent filters must all be registered for
        // the share chooser's queries to resolve this app.
        shadowOf(pm).installPackage(packageInfo);
        shadowOf(pm).addOrUpdateActivity(activity);
        ComponentName component = new ComponentName(packageName, activity.name);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(component, text);
        // Only apps flagged as mail get the mailto SENDTO filter.
        if (mail) {
            IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
            mailto.addDataScheme("mailto");
            shadowOf(pm).addIntentFilterForActivity(component, mailto);
        }
    }

    private static GoogleMap map(Activity activity) {
        // One-element array so the callback can hand the map back out.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idling the main looper runs the getMapAsync callback; if it has not run by then, null is
        // returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }
}
