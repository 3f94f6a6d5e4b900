/*
 * Runs Robolectric tests of the profile and guest-services panels against the in-process server.
 * Each test opens the SDK's main panel, reaches a panel through a menu entry, and drives it with
 * tap, which climbs from a text to the nearest view that takes a click. Each result is checked
 * both in the texts the panel shows and in the server's copy of the user. serverProfile reads that
 * copy with the app's own request queue and auth, so it sees the same user the app edits. Server
 * data outlives a single test, which is why profileShowsTheUser reads the first name from the
 * server instead of fixing it.
 */
package com.cynetor.vnprofile;

import static com.cyromex.attstadium.android.TestHost.openMain;
import static com.cyromex.attstadium.android.TestHost.find;
import static com.cyromex.attstadium.android.TestHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.Http;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnprofile.ui.profile.ProfileHomeWidgetsPanel;
import com.cynetor.vnprofile.ui.profile.ProfileInfoPanel;
import com.cynetor.vnshared.ui.MainActivity;
import com.cynetor.vnshared.ui.MainPanel;
import com.cyromex.attstadium.android.TestHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ProfileHandler;
import standin.StandInServer;

/**
 * The profile jobs from the Profile and Guest Services entries of the menu of the venue SDK's screen that the
 * at-the-stadium screen's stadium map button opens. The seat report with an event is Stadium.setSeat's alone:
 * nothing in the app passes an event id.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Reassigned before every test; the helpers and polling conditions read the current screen's
     * content stack through it.
     */
    private MainPanel main;

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
    }

    @Before
    public void setUp() throws Exception {
        main = openMain(TestHost.stadiumMap()).getMainPanel();
    }

    /** Taps the SDK screen's menu entry and returns the panel it put on top. */
    private ContentPanel menu(String entry) throws Exception {
        TestHost.menu(main, entry);
        // Gives posted work and timers 300 ms to run, so the entry's panel is on top before
        // getTopPanel reads it.
        TestHost.runFor(300);
        return main.getContentPanelStack().getTopPanel();
    }

    /**
     * Depth-first, in child order, collecting only TextViews that are themselves VISIBLE.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            result.add(((TextView) view).getText().toString());
        // Recurses into every ViewGroup whatever its visibility, so a visible TextView inside a
        // hidden parent still counts.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return result;
    }

    /** Taps the view showing the text: its widget's action, or the nearest of its parents that takes taps. */
    private static void tap(View root, String text) throws Exception {
        View view = findText(root, text);
        assertTrue(text + " in " + texts(root), view != null);
        // Climbs until a view has its own click listener or is a Widget with at least one action;
        // the text must lie under such a view.
        while (!view.hasOnClickListeners() && !(view instanceof Widget && !((Widget) view).getActions().isEmpty()))
            view = (View) view.getParent();
        // The climb stopped on a Widget with no listener of its own, so the tap goes to its first
        // action's clickable area instead.
        if (!view.hasOnClickListeners())
            view = ((Widget) view).getActions().get(0).getClickableAreaView();
        view.performClick();
        // Idling runs the click's posted work, and the 300 ms then cover delayed steps such as
        // panel pushes.
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.runFor(300);
    }

    /** The user's profile as the stand-in keeps it, read with the app's own request. */
    private static JSONObject serverProfile() throws Exception {
        // A one-element array lets the anonymous listener store the reply, since Java captures
        // only effectively final locals.
        final JSONObject[] result = new JSONObject[1];
        User user = User.getInstance();
        // Only this success listener sets the result, so on a failed request result[0] stays null
        // and the wait below fails the test.
        Requests.getInstance().getQueue().add(new Http.JsonRequest(user.getRetrieveUrl(), user.getUserAuthProvider(),
                new Response.Listener<Http.ObjectQueryResponse>() {
                    @Override
                    public void onResponse(Http.ObjectQueryResponse response) {
                        result[0] = response.getObject();
                    }
                }));
        // A false runUntil fails the assertion rather than letting serverProfile return null.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return result[0] != null;
            }
        }));
        return result[0];
    }

    @Test
    public void profileShowsTheUser() throws Exception {
        ContentPanel profile = menu("Profile");
        // the stand-in's user (another test may have changed the first name)
        JSONObject user = serverProfile();
        // The last name is checked as a fixed value, and the first name is taken from the server,
        // so the test holds whichever order the tests run in.
        assertEquals("Calder", user.getString("last_name"));
        assertTrue(texts(profile).toString(), texts(profile).contains(user.getString("first_name") + " Calder"));
    }

    @Test
    public void editedNameIsSavedAndShownAgain() throws Exception {
        final ContentPanel profile = menu("Profile");
        tap(profile, "Edit My Profile");
        ContentPanel form = main.getContentPanelStack().getTopPanel();
        assertTrue(form instanceof ProfileInfoPanel);
        EditText first = find(form, EditText.class);
        assertEquals("Robin", first.getText().toString());
        first.setText("Robyn");
        tap(form, "Save");
        // Saving returns to the profile panel; the test waits for that before reading its texts
        // and the server.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return main.getContentPanelStack().getTopPanel() == profile;
            }
        }));
        assertTrue(texts(profile).toString(), texts(profile).contains("Robyn Calder"));
        // Checks both the shown name and the server's copy, so a change that only updates the UI
        // fails.
        assertEquals("Robyn", serverProfile().getString("first_name"));
    }

    @Test
    public void profileWithAGenderAndNoEmailIsSaved() throws Exception {
        final ContentPanel profile = menu("Profile");
        tap(profile, "Edit My Profile");
        ContentPanel form = main.getContentPanelStack().getTopPanel();
        // first, last, phone, email, gender
        List<EditText> fields = new ArrayList<EditText>();
        // collect appends in depth-first child order, so indexes 3 and 4 hold only while the form
        // lays out its fields in the order noted above.
        collect(form, fields);
        assertEquals("robin.calder@example.com", fields.get(3).getText().toString());
        // An empty email is the case under test: the save must still go through.
        fields.get(3).setText("");
        fields.get(4).setText("M");
        tap(form, "Save");
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return main.getContentPanelStack().getTopPanel() == profile;
            }
        }));
        assertEquals("M", serverProfile().getString("gender"));
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText)
            fields.add((EditText) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), fields);
    }

    @Test
    public void croppedPictureIsSetAndUploaded() throws Exception {
        // The cache dir belongs to the test application, so the file URI can be handed back as the
        // picked photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // a real PNG: the picker's photo, which the crop view decodes
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", file);
        // the profile's picture, then the photo picked in the chooser it starts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Reaches the picture widget by its class and clicks its first action's clickable area
        // directly.
        find(menu("Profile"), ProfileHomeWidgetsPanel.ProfilePictureWidget.class).getActions().get(0)
                .getClickableAreaView().performClick();
        MainActivity sdk = MainActivity.getInstance();
        // Answers the activity the SDK started for a result with RESULT_OK and the file's URI, as
        // if a photo had been picked in the chooser.
        shadowOf(sdk).receiveResult(shadowOf(sdk).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        TestHost.runFor(300);
        // final so the condition below can compare against the crop panel.
        final ContentPanel crop = main.getContentPanelStack().getTopPanel();
        tap(crop, "CROP");
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return main.getContentPanelStack().getTopPanel() != crop;
            }
        }));
        // the panel crops to a square
        BufferedImage cropped = ImageIO.read(new File(Settings.getInstance().getProfilePic()));
        // The 200x100 source must come out with equal sides; the message shows the actual size if
        // it does not.
        assertEquals(cropped.getWidth() + "x" + cropped.getHeight(), cropped.getWidth(), cropped.getHeight());
        // Checks only that some avatar value reached the server, not its content.
        assertTrue(serverProfile().getString("avatar").length() > 0);
    }

    @Test
    public void chosenSeatIsStoredAndShownInTheProfile() throws Exception {
        final ContentPanel profile = menu("Profile");
        tap(profile, "My Seat");
        ContentPanel seatPanel = main.getContentPanelStack().getTopPanel();
        // the section typed in, then the first row and seat of the stand-in's section 101
        find(seatPanel, EditText.class).setText("101");
        // Gives the typed section 500 ms to load its rows and seats before Save reads them.
        TestHost.runFor(500);
        tap(seatPanel, "Save My Location");
        // Checked at once, because tap already ran the clock for 300 ms.
        assertEquals(profile, main.getContentPanelStack().getTopPanel());
        Seat seat = Stadium.getInstance().getSeat();
        assertEquals("seat-101-a-1", seat.getSeatUuid());
        assertTrue(texts(profile).toString(), texts(profile).contains(seat.toShortString()));
    }

    @Test
    public void seatIsReportedOnlyWithAnEvent() throws Exception {
        Seat seat = new Seat(new JSONObject("{\"section\": \"102\", \"row\": \"A\", \"seat\": \"1\", \"seat_uuid\": \"seat-102-a-1\"}"));
        Stadium.getInstance().setSeat(seat, null, "profile");
        // With a null event, the server must hold either no seat or a different one; each
        // serverProfile call is a separate request.
        assertTrue(serverProfile().isNull("seat") || !serverProfile().getJSONObject("seat").getString("seat_uuid").equals("seat-102-a-1"));
        Stadium.getInstance().setSeat(seat, "event-1", "profile");
        // The report with an event is sent asynchronously, so the clock runs before the server is
        // read.
        TestHost.runFor(500);
        JSONObject reported = serverProfile().getJSONObject("seat");
        assertEquals("event-1", reported.getString("event_uuid"));
        assertEquals("seat-102-a-1", reported.getString("seat_uuid"));
        // The third argument of setSeat is stored as seat_type.
        assertEquals("profile", reported.getString("seat_type"));
    }

    @Test
    public void reportFromGuestServicesIsStored() throws Exception {
        ContentPanel services = menu("Guest Services");
        tap(services, "Report a Problem");
        ContentPanel report = main.getContentPanelStack().getTopPanel();
        find(report, EditText.class).setText("The water fountain at 101 is broken");
        tap(report, "Send");
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // REPORTS is a static list the handler fills, so the test polls until a report
                // arrives.
                return !ProfileHandler.REPORTS.isEmpty();
            }
        }));
        // The typed message must reach the server unchanged in the stored report's message field.
        assertEquals("The water fountain at 101 is broken", ProfileHandler.REPORTS.get(0).get("message").getAsString());
    }
}
