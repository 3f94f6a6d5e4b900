/*
 * Runs Robolectric tests of the explore screen's place lists, navigation and crowdedness report
 * against the in-process server that StandInServer starts, with MeridianHandler.LOCATION fixed for
 * the whole class. Before each test, setUp opens the explore cards from the home's at-the-stadium
 * button and waits until a device location is known. Tests then reach a panel in one of two ways:
 * card taps an explore card, and command sends a named command straight to the main panel. Both
 * idle the main looper and take the stack's last child as the pushed panel. Assertions read the
 * texts the panels show, and the crowdedness test also queries the server over HTTP.
 */
package com.cynetor.vnexplore;

import static com.cyromex.attstadium.android.TestHost.findText;
import static com.cynetor.vnexplore.ExploreHost.fromHome;
import static com.cynetor.vnexplore.ExploreHost.openExplore;
import static com.cynetor.vnexplore.ExploreHost.pushed;
import static com.cynetor.vnexplore.ExploreHost.tap;
import static com.cyromex.attstadium.android.TestHost.ready;
import static com.cynetor.vnexplore.ExploreHost.texts;
import static com.cynetor.vnexplore.ExploreHost.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;
import android.view.View;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnexplore.ui.ExploreCrowdednessPanel;
import com.cynetor.vnexplore.ui.ExplorePOIsPanel;
import com.cynetor.vnexplore.ui.ExploreStadiumNavigatePanel;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnshared.ui.MainPanel;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;

import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MeridianHandler;
import standin.StandInServer;

/** Places of the venue from the explore screen: picks, categories, around me, routes to a place. */
@RunWith(RobolectricTestRunner.class)
public class ExplorePlacesTest {

    /**
     * The SDK's main panel, set again before every test; card and command push onto its content
     * panel stack.
     */
    private MainPanel main;

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
        // the device stands in the middle of the venue's first level
        MeridianHandler.LOCATION = JsonParser.parseString("{\"map_id\": \"level-100\", \"x\": 600, \"y\": 450}").getAsJsonObject();
    }

    /**
     * LOCATION is static, so without this reset it would stay set for later test classes in the
     * same JVM.
     */
    @AfterClass
    public static void leave() {
        MeridianHandler.LOCATION = null;
    }

    /** The explore screen, opened from the at-the-stadium screen, once the venue SDK located the device. */
    @Before
    public void setUp() throws Exception {
        ready();
        // fromHome clicks the button on a fresh MainActivity and returns the next activity; the
        // cast fails if that button opens any other screen.
        main = openExplore((AtTheStadiumActivity) fromHome(R.id.atStadiumButton));
        // The runUntil result is asserted, so setUp fails if no location arrives, rather than
        // letting the walking-time tests run without one.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return Meridian.getInstance().getLocation() != null;
            }
        }));
    }

    /** Taps the explore card with the text once the cards show it; returns the panel it pushed. */
    private ContentPanel card(String text) throws Exception {
        // Before the tap the top is the cards panel; the second pushed() after idling returns the
        // newly pushed panel, or the cards again if the tap pushed nothing.
        ContentPanel cards = pushed(main.getContentPanelStack());
        waitForText(cards, text);
        tap(cards, text);
        // Runs the work the click posted, so that the push is on the stack before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return pushed(main.getContentPanelStack());
    }

    /**
     * Drives the main panel without any UI; a null params string passes null, not an empty JSON
     * object.
     */
    private ContentPanel command(String name, String params) throws Exception {
        main.processCommandAction(name, params != null ? new JSONObject(params) : null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return pushed(main.getContentPanelStack());
    }

    @Test
    public void topPicksListThePicksWithTheirWalkingTimes() throws Exception {
        ContentPanel picks = card("Top Picks");
        waitForText(picks, "Corner Grill");
        assertTrue(texts(picks).containsAll(java.util.Arrays.asList("North Taproom", "Team Shop")));
        // Taco Stand is listed under Restaurants, so its absence here shows the picks are a
        // selection and not every place.
        assertFalse(texts(picks).contains("Taco Stand"));
        // 390 map units from the middle at walking speed: 4 whole minutes
        assertTrue(texts(picks).toString(), texts(picks).contains("4 min"));
    }

    @Test
    public void restaurantsListTheRestaurantsAndBars() throws Exception {
        ContentPanel restaurants = card("Restaurants");
        waitForText(restaurants, "Taco Stand");
        assertTrue(texts(restaurants).containsAll(java.util.Arrays.asList("Corner Grill", "North Taproom")));
        // Team Shop is among the picks, so its absence shows the category filter at work.
        assertFalse(texts(restaurants).contains("Team Shop"));
    }

    @Test
    public void aroundMeListsThePlacesOfAKind() throws Exception {
        ContentPanel around = card("Around Me");
        // Unlike tap, this clicks the found view itself, so that exact view must hold the click
        // listener.
        findText(around, "Bars").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContentPanel bars = pushed(main.getContentPanelStack());
        // The type check tells the Bars list apart from the Around Me panel, which would still be
        // on top if the click pushed nothing.
        assertTrue(bars instanceof ExplorePOIsPanel);
        waitForText(bars, "North Taproom");
        // Corner Grill is a restaurant, not a bar.
        assertFalse(texts(bars).contains("Corner Grill"));
    }

    @Test
    public void navigationToAPlaceRoutesFromTheDevice() throws Exception {
        ContentPanel navigation = command("explore_navigation", "{\"destination_poi_id\": \"poi-first-aid\"}");
        assertTrue(navigation instanceof ExploreStadiumNavigatePanel);
        // 531 map units at walking speed: 6 minutes
        waitForText(navigation, "6 Min Arrival");
        assertTrue(texts(navigation).contains("First Aid Station"));
    }

    @Test
    public void crowdednessReportReachesTheVenue() throws Exception {
        // Used only as the popup host and as the source of a context for the report panel.
        ContentPanel maps = command("explore_stadium_maps", null);
        // The map key comes from level-100, the level LOCATION puts the device on; the id
        // poi-grill is what the later search looks up.
        Placemark grill = new Placemark(new EditorKey("poi-grill", Meridian.getInstance().mapKeyForIdentifier("level-100")), "Corner Grill", "restaurant", new PointF(300, 200));
        ExploreCrowdednessPanel report = new ExploreCrowdednessPanel(maps.getContext(), grill);
        maps.showPopupPanel(report);
        waitForText(report, "Corner Grill");
        ((View) findText(report, "High").getParent()).performClick();
        // The report panel leaving the view tree is the test's sign that the choice was submitted.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return report.getParent() == null;
            }
        }));
        // Reads the server's search endpoint directly rather than through the app, filtering on
        // the placemark's id.
        HttpURLConnection poi = (HttpURLConnection) new URL("http://127.0.0.1:8089/explore/pois/_search?q=id:poi-grill").openConnection();
        // The \A delimiter makes the whole response body a single token.
        String reply = new Scanner(poi.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Path hits.hits[0]._source.crowdedness: the High choice must be stored as red.
        assertEquals("red", JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("hits").getAsJsonArray("hits")
                .get(0).getAsJsonObject().getAsJsonObject("_source").get("crowdedness").getAsString());
    }
}
