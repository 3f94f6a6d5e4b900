package com.cynetor.vnexplore;

import static com.cyromex.attstadium.android.TestHost.find;
import static com.cyromex.attstadium.android.TestHost.findText;
import static com.cyromex.attstadium.android.TestHost.openMain;
import static com.cynetor.vnexplore.ExploreHost.pushed;
import static com.cyromex.attstadium.android.TestHost.ready;
import static com.cynetor.vnexplore.ExploreHost.texts;
import static com.cynetor.vnexplore.ExploreHost.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.arubanetworks.meridian.maps.MapView;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vnexplore.ui.ExploreMapsPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotPanel;
import com.cynetor.vnexplore.ui.ExploreParkingLotsPanel;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnshared.ui.MainFrame;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;
import com.cyromex.attstadium.android.activity.PanelActivity;
import com.cyromex.attstadium.android.activity.PlanningYourVisitActivity;

import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.MeridianHandler;
import standin.StandInServer;

/** The explore buttons of the stadium app's plan and at-the-stadium screens, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExploreActionsTest {

    private AtTheStadiumActivity atStadium;

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
    }

    @Before
    public void setUp() throws Exception {
        ready();
        atStadium = Robolectric.buildActivity(AtTheStadiumActivity.class, AtTheStadiumActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @After
    public void tearDown() {
        MeridianHandler.LOCATION = null;
    }

    /** The device stands at the point of the venue's first level, as the stand-in's beacons tell. */
    private static void locateDevice(int x, int y) {
        MeridianHandler.LOCATION = JsonParser.parseString("{\"map_id\": \"level-100\", \"x\": " + x + ", \"y\": " + y + "}").getAsJsonObject();
    }

    private ContentPanelStack panelActivityStack() {
        Intent intent = shadowOf(atStadium).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), intent.getComponent().getClassName());
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ContentPanelStack) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void exploreShowsTheExploreCards() throws Exception {
        atStadium.doExplore();
        MainFrame frame = openMain(atStadium);
        waitForText(frame.getMainPanel(), "Top Picks");
        assertTrue(texts(frame.getMainPanel()).contains("Meet Up"));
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
        PlanningYourVisitActivity plan = Robolectric.buildActivity(PlanningYourVisitActivity.class,
                PlanningYourVisitActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
        PlanningYourVisitActivity plan = Robolectric.buildActivity(PlanningYourVisitActivity.class,
                PlanningYourVisitActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        plan.findViewById(R.id.parkingMapButton).performClick();
        MainFrame frame = openMain(plan);
        waitForText(frame.getMainPanel(), "Parking map");
        assertTrue(texts(frame.getMainPanel()).contains("Lot B: east of the stadium"));
    }

    @Test
    public void seatRouteRunsFromTheDeviceToTheStoredSeat() throws Exception {
        locateDevice(600, 450);
        Stadium.getInstance().setSeat(new Seat(new JSONObject("{\"section\": \"112\", \"row\": \"4\", \"seat\": \"9\", \"map_id\": \"level-100\", \"map_x\": 600, \"map_y\": 870}")));
        atStadium.doSeat();
        MainFrame frame = openMain(atStadium);
        ExploreStadiumNavigatePanel navigation = find(frame.getMainPanel(), ExploreStadiumNavigatePanel.class);
        // 420 map units at walking speed (1.4 a second): 5 minutes
        waitForText(navigation, "5 Min Arrival");
        assertEquals("level-100", find(navigation, MapView.class).getMapKey().getId());
    }

    @Test
    public void markedSpotIsStoredAndFindRoutesToIt() throws Exception {
        // the device was located while the venue's maps were open
        locateDevice(300, 600);
        atStadium.doExplore();
        openMain(atStadium).getMainPanel().processCommandAction("explore_stadium_maps", null, null);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return Meridian.getInstance().getLocation() != null;
            }
        }));

        atStadium.doMarkSpot();
        AlertDialog stored = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your spot was stored", shadowOf(stored).getMessage().toString());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("{\"key\":\"level-100\",\"x\":300,\"y\":600}", Settings.getInstance().getParkSpot());

        // found from elsewhere on the level, where the venue's screens located the device again
        locateDevice(300, 180);
        atStadium.doExplore();
        openMain(atStadium);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return Meridian.getInstance().getLocation().getPoint().y == 180;
            }
        }));
        ShadowAlertDialog.reset();
        shadowOf(atStadium).clearNextStartedActivities();
        ready();
        atStadium.doFindSpot();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ContentPanelStack stack = panelActivityStack();
        ExploreStadiumNavigatePanel navigation = (ExploreStadiumNavigatePanel) stack.getRootPanel();
        waitForText(navigation, "5 Min Arrival");
    }

    @Test
    public void findWithoutAMarkedSpotAsksForOneOnce() throws Exception {
        Settings.getInstance().setParkSpot(null);
        atStadium.doFindSpot();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Please mark a parking spot first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(atStadium).getNextStartedActivity());
    }
}
