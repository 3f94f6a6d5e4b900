package com.cynetor.vnexplore;

import static com.cyromex.attstadium.android.TestHost.find;
import static com.cyromex.attstadium.android.TestHost.findText;
import static com.cyromex.attstadium.android.TestHost.openMain;
import static com.cynetor.vnexplore.ExploreHost.fromHome;
import static com.cynetor.vnexplore.ExploreHost.openExplore;
import static com.cynetor.vnexplore.ExploreHost.pushed;
import static com.cyromex.attstadium.android.TestHost.ready;
import static com.cynetor.vnexplore.ExploreHost.tap;
import static com.cynetor.vnexplore.ExploreHost.texts;
import static com.cynetor.vnexplore.ExploreHost.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.arubanetworks.meridian.maps.MapView;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnexplore.ui.ExploreHomeWidgetsPanel;
import com.cynetor.vnexplore.ui.ExploreMapsPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotsPanel;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnshared.ui.MainFrame;
import com.cynetor.vnshared.ui.MainPanel;
import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MeridianHandler;
import standin.StandInServer;

/** The explore buttons of the stadium app's plan and at-the-stadium screens and the venue SDK's menu, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExploreActionsTest {

    private AtTheStadiumActivity atStadium;

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
    }

    @Before
    public void setUp() throws Exception {
        // the device stands in the middle of the venue's first level, inside the stadium's geofence
        locateDevice(600, 450);
        AttStadiumApplication.getInstance().setInsideAttStadiumGeofence(true);
        ready();
        // the app's start, then its at-the-stadium button
        atStadium = (AtTheStadiumActivity) fromHome(R.id.atStadiumButton);
    }

    @After
    public void tearDown() {
        MeridianHandler.LOCATION = null;
    }

    /** The device stands at the point of the venue's first level, as the stand-in's beacons tell. */
    private static void locateDevice(int x, int y) {
        MeridianHandler.LOCATION = JsonParser.parseString("{\"map_id\": \"level-100\", \"x\": " + x + ", \"y\": " + y + "}").getAsJsonObject();
    }

    @Test
    public void menuExploreShowsTheExploreCards() throws Exception {
        MainPanel main = openExplore(atStadium);
        ContentPanel cards = pushed(main.getContentPanelStack());
        assertTrue(cards instanceof ExploreHomeWidgetsPanel);
        waitForText(cards, "Top Picks");
        assertTrue(texts(cards).contains("Meet Up"));
    }

    @Test
    public void stadiumMapShowsTheVenueLevel() throws Exception {
        atStadium.findViewById(R.id.stadiumMapButton).performClick();
        MainFrame frame = openMain(atStadium);
        final ExploreMapsPanel maps = find(frame.getMainPanel(), ExploreMapsPanel.class);
        final MapView map = find(maps, MapView.class);
        waitForText(maps, "Stadium");
        assertEquals("level-100", map.getMapKey().getId());
        // a tap on the map lists the venue's levels, the shown one marked
        map.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("Levels", "\u2713 Stadium"), texts(maps.getContentPanelStack().getPopupPanel()));
    }

    @Test
    public void drivingDirectionsListTheLotsAndALotsDirections() throws Exception {
        Activity plan = fromHome(R.id.planningButton);
        plan.findViewById(R.id.drivingDirectionsButton).performClick();
        MainFrame frame = openMain(plan);
        ExploreParkingLotsPanel lots = find(frame.getMainPanel(), ExploreParkingLotsPanel.class);
        waitForText(lots, "Lot B");
        findText(lots, "Lot A").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContentPanel lot = pushed(frame.getMainPanel().getContentPanelStack());
        assertTrue(lot instanceof ExploreParkingLotPanel);
        assertTrue(texts(lot).toString(), texts(lot).contains("From the north highway"));
    }

    @Test
    public void parkingMapShowsTheLotsOfTheConfig() throws Exception {
        Activity plan = fromHome(R.id.planningButton);
        plan.findViewById(R.id.parkingMapButton).performClick();
        MainFrame frame = openMain(plan);
        waitForText(frame.getMainPanel(), "Parking map");
        assertTrue(texts(frame.getMainPanel()).contains("Lot B: east of the stadium"));
    }

    @Test
    public void seatPickedInThePickerGetsARouteFromTheDevice() throws Exception {
        atStadium.findViewById(R.id.findMySeatButton).performClick();
        MainFrame frame = openMain(atStadium);
        ContentPanel picker = frame.getMainPanel().getContentPanelStack().getTopPanel();
        // the section typed in once the picker shows, then the first row and seat of the stand-in's section 101
        final EditText section = find(picker, EditText.class);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return section.isShown();
            }
        }));
        section.setText("101");
        TestHost.runFor(500);
        tap(picker, "Save My Location");
        ExploreStadiumNavigatePanel navigation = find(frame.getMainPanel(), ExploreStadiumNavigatePanel.class);
        // to the seat, 420 map units at walking speed (1.4 a second): 5 minutes
        waitForText(navigation, "5 Min Arrival");
        assertEquals("level-100", find(navigation, MapView.class).getMapKey().getId());
    }

    /** Runs the app until the venue SDK's location is at x on the level, as the stand-in's beacons report it. */
    private static void locatedAt(final int x) throws Exception {
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return Meridian.getInstance().getLocation() != null && Meridian.getInstance().getLocation().getPoint().x == x;
            }
        }));
    }

    @Test
    public void carPinnedAfterTheDeviceMovedIsFoundFromTheMenu() throws Exception {
        // no venue SDK screen has opened yet; the SDK located the device as it started, and follows it as it walks
        locatedAt(600);
        locateDevice(180, 450);
        locatedAt(180);
        atStadium.findViewById(R.id.pinMyCarButton).performClick();
        AlertDialog stored = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your spot was stored", shadowOf(stored).getMessage().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("{\"key\":\"level-100\",\"x\":180,\"y\":450}", Settings.getInstance().getParkSpot());

        // found from where the device stood first, by the menu of the venue's screen
        locateDevice(600, 450);
        atStadium.findViewById(R.id.stadiumMapButton).performClick();
        MainPanel main = openMain(atStadium).getMainPanel();
        locatedAt(600);
        TestHost.menu(main, "My Parking Spot");
        ContentPanel navigation = pushed(main.getContentPanelStack());
        assertTrue(navigation instanceof ExploreStadiumNavigatePanel);
        // 420 map units back to the car: 5 minutes
        waitForText(navigation, "5 Min Arrival");
    }

    @Test
    public void parkingSpotWithoutAMarkedSpotFindsNoRoute() throws Exception {
        Settings.getInstance().setParkSpot(null);
        atStadium.findViewById(R.id.stadiumMapButton).performClick();
        MainPanel main = openMain(atStadium).getMainPanel();
        TestHost.menu(main, "My Parking Spot");
        waitForText(pushed(main.getContentPanelStack()), "No routes found");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
