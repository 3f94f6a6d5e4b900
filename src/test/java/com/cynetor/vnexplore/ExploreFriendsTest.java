/*
 * Robolectric tests of the explore module's meetups and friend tracking, run against the
 * in-process server that StandInServer starts. setUp installs a fake phone book as the contacts
 * provider, grants contact access, and fixes the device location that MeridianHandler reports. It
 * then opens the explore main panel from the home screen; tearDown clears that location again. The
 * tests drive the UI through taps and through command actions (command()), polling with
 * TestHost.runUntil. They check both the app's singletons (MeetupsDataActivity, Tracker) and the
 * server's MeetupHandler.MEETUPS map. meetupCall sends HTTP requests as another user's phone
 * would.
 */
package com.cynetor.vnexplore;

import static com.cyromex.attstadium.android.TestHost.find;
import static com.cynetor.vnexplore.ExploreHost.fromHome;
import static com.cynetor.vnexplore.ExploreHost.openExplore;
import static com.cynetor.vnexplore.ExploreHost.pushed;
import static com.cyromex.attstadium.android.TestHost.ready;
import static com.cynetor.vnexplore.ExploreHost.tap;
import static com.cynetor.vnexplore.ExploreHost.texts;
import static com.cynetor.vnexplore.ExploreHost.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.maps.MapView;
import com.arubanetworks.meridian.maps.PlacemarkMarker;
import com.arubanetworks.meridian.search.LocalSearch;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ContentPanelStack;
import com.cynetor.vnexplore.data.MeetupsDataActivity;
import com.cynetor.vnexplore.data.Tracker;
import com.cynetor.vnexplore.ui.ExploreMapsPanel;
import com.cynetor.vnexplore.ui.meetup.MeetUpContactsPanel;
import com.cynetor.vnlocationservice.Meridian;
import com.cynetor.vnshared.ui.MainPanel;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.MeetupHandler;
import standin.MeridianHandler;
import standin.StandInServer;

/** Friends at the venue: meetups with contacts from the phone book, and locating a friend who shares. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFriendsTest {

    /** The phone book of the device: the contacts provider as the meetup's contact list queries it. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                phones.addRow(new Object[]{"Ana Fictive", "5550101"});
                phones.addRow(new Object[]{"Ben Madeup", "5550102"});
            }
            return phones;
        }

        /**
         * The write methods change nothing and report no rows, which is all the tests need from a
         * read-only phone book.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The explore main panel opened in setUp, whose command actions and stack the tests drive.
     */
    private MainPanel main;

    @BeforeClass
    public static void startServer() {
        StandInServer.startInProcess();
    }

    @Before
    public void setUp() throws Exception {
        // Registered under the contacts authority, so queries the app sends through the content
        // resolver reach this provider.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        // Contact access is granted up front, so the app's permission check for the phone book
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The device is fixed at (600, 450) on level-100; the travel times asserted below are
        // measured from this point.
        MeridianHandler.LOCATION = JsonParser.parseString("{\"map_id\": \"level-100\", \"x\": 600, \"y\": 450}").getAsJsonObject();
        ready();
        main = openExplore((AtTheStadiumActivity) fromHome(R.id.atStadiumButton));
    }

    @After
    public void tearDown() {
        MeridianHandler.LOCATION = null;
    }

    private ContentPanel command(String name, String params) throws Exception {
        // Null params are passed on as a null JSON object. The idle runs the work the command
        // posted, so the panel it pushed is on top when pushed() reads it.
        main.processCommandAction(name, params != null ? new JSONObject(params) : null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return pushed(main.getContentPanelStack());
    }

    /**
     * Searches from the top child downward, so the most recently pushed panel of the type wins; it
     * gives null when none is on the stack.
     */
    private static <T extends ContentPanel> T onStack(ContentPanelStack stack, Class<T> type) {
        for (int i = stack.getChildCount() - 1; i >= 0; i--)
            if (type.isInstance(stack.getChildAt(i)))
                return type.cast(stack.getChildAt(i));
        return null;
    }

    /** A call to the stand-in's meetups as another user's phone makes it. */
    private static JsonObject meetupCall(String token, String path, String body) throws Exception {
        // Always a POST under the meetup API; path "" creates a meetup, "/accept" accepts one.
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:8089/venue/user/api/v2/meetup" + path).openConnection();
        call.setRequestMethod("POST");
        // The token in the OAuth header decides which user the server records for the call.
        call.setRequestProperty("Authorization", "OAuth oauth_token=\"" + token + "\"");
        call.setDoOutput(true);
        OutputStream out = call.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // Any status below 300 counts as success.
        assertTrue(call.getResponseCode() < 300);
        // The "\A" delimiter makes the scanner read the whole response body as one token.
        return JsonParser.parseString(new Scanner(call.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
    }

    private static void waitForDialog(final String message) throws Exception {
        assertTrue(message, TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a missing message into "null" rather than throwing while
                // polling.
                return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        }));
    }

    @Test
    public void meetupIsCreatedAcceptedByAFriendAndEnded() throws Exception {
        // tasks an earlier test left in the serial queue would hold the phone book's query back
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // create, from the explore cards' Meet Up: invite a phone-book contact to a place picked on the map,
        // under the organizer's name
        tap(main, "Meet Up");
        shadowOf(Looper.getMainLooper()).idle();
        ContentPanel create = pushed(main.getContentPanelStack());
        tap(create, "Create a meetup");
        shadowOf(Looper.getMainLooper()).idle();
        final MeetUpContactsPanel contacts = onStack(main.getContentPanelStack(), MeetUpContactsPanel.class);
        assertNotNull(contacts);
        waitForText(contacts, "Ana Fictive");
        tap(contacts, "Ana Fictive");
        tap(contacts, "INVITE");
        shadowOf(Looper.getMainLooper()).idle();
        final ExploreMapsPanel picker = onStack(main.getContentPanelStack(), ExploreMapsPanel.class);
        // The grill's placemark key on the level-100 map; the loop waits until local search has
        // loaded it.
        final EditorKey grill = new EditorKey("poi-grill", Meridian.getInstance().mapKeyForIdentifier("level-100"));
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return LocalSearch.findPlacemark(grill) != null;
            }
        }));
        // Selects the placemark marker directly on the picker panel instead of tapping the map.
        picker.onMarkerSelect(new PlacemarkMarker(LocalSearch.findPlacemark(grill)));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog asks for the organizer's name; the positive button submits the meetup.
        find(name.getWindow().getDecorView(), EditText.class).setText("Sam");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("The meetup is created successfully");

        // the app keeps the meetup the stand-in created
        final String uuid = MeetupsDataActivity.getInstance().getMeetUp().id;
        JsonObject meetup = MeetupHandler.MEETUPS.get(uuid);
        assertEquals("poi-grill", meetup.get("poi_id").getAsString());
        assertEquals("Sam", meetup.get("organizer_name").getAsString());
        // Only the selected contact's number was sent, as a one-element array.
        assertEquals("[\"5550101\"]", meetup.getAsJsonObject("friends").get("phone_numbers").toString());

        // the invited friend accepts on their phone
        meetupCall("friend-phone", "/accept", "{\"meetup_uuid\": \"" + uuid + "\", \"time_to_poi\": \"3\"}");
        // The server stored the accepting user from the call's token.
        assertEquals("friend-phone", meetup.getAsJsonArray("accepted").get(0).getAsJsonObject().get("user").getAsString());

        // the organizer sees the meetup and ends it
        ContentPanel active = command("meetup", null);
        assertTrue(texts(active).toString(), texts(active).contains("LOCATED AT Corner Grill"));
        tap(active, "End Meetup");
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // Polls until the server marks the meetup ended; after that the app no longer
                // holds a meetup.
                return MeetupHandler.MEETUPS.get(uuid).get("ended").getAsBoolean();
            }
        }));
        assertNull(MeetupsDataActivity.getInstance().getMeetUp());
    }

    @Test
    public void invitationIsAcceptedWithTheWayToThePlace() throws Exception {
        // The organizer's meetup is created over HTTP with another token, and its uuid is read
        // from the response.
        String uuid = meetupCall("organizer-phone", "", "{\"organizer_name\": \"Ana\", \"friends\": {\"phone_numbers\": [\"5550100\"],"
                + " \"facebook_ids\": []}, \"poi_id\": \"poi-taproom\"}").get("meetup_uuid").getAsString();
        // The accept command with the meetup's uuid and place pushes the invitation panel.
        ContentPanel invitation = command("meetup_accept", "{\"poi_id\": \"poi-taproom\", \"meetup_uuid\": \"" + uuid + "\"}");
        tap(invitation, "Accept and get directions");
        waitForDialog("You accepted the meetup invitation.");
        JsonObject guest = MeetupHandler.MEETUPS.get(uuid).getAsJsonArray("accepted").get(0).getAsJsonObject();
        // 350 map units from the device at walking speed: 4 minutes
        assertEquals("4", guest.get("time_to_poi").getAsString());
        // The acceptance is stored under the app's own user, not the organizer's token.
        assertNotEquals("organizer-phone", guest.get("user").getAsString());
    }

    /** Taps the check box of the user's row. */
    private static void tapCheckBox(ContentPanel users, String name) {
        // Climbs from the name's text view to its clickable row, then clicks the first clickable
        // direct child; if the row has none, nothing is clicked.
        View row = TestHost.findText(users, name);
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
            if (((ViewGroup) row).getChildAt(i).hasOnClickListeners()) {
                ((ViewGroup) row).getChildAt(i).performClick();
                return;
            }
    }

    @Test
    public void trackedFriendIsShownOnTheMap() throws Exception {
        // The command pushes the list of users who can be tracked.
        ContentPanel users = command("explore_user", null);
        waitForText(users, "Ben Madeup");
        tapCheckBox(users, "Ben Madeup");
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // Polls until ticking the box has made the Tracker hold a tracked user.
                return Tracker.getInstance().getCurrentTrackUserData() != null;
            }
        }));
        assertEquals("Ben Madeup on map level-100 at 980.0,700.0", Tracker.getInstance().getCurrentTrackUserData().toString());
        // the friend's map, as a link to the friend opens it
        final ExploreMapsPanel map = (ExploreMapsPanel) command("locate_user", "{\"user_uuid\": \"friend-ben\"}");
        waitForText(map, "Stadium");
        assertEquals("level-100", find(map, MapView.class).getMapKey().getId());
    }
}
