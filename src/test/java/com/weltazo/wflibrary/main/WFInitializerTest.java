/*
 * Runs the library's start through the host app, up to the point where a fan taps
 * directions-to-seat. setUp starts StandInServer, grants fine location, feeds a GPS fix and picks
 * section 203 on the stadium map, so each test only has to tap the button. One test waits for the
 * host's weltazo_fragment, reads the SQLite database that was written and runs the path finder
 * over it. The other makes the server's connection test answer "false" and expects the
 * unknown-error dialog and no fragment. tearDown sets the answer back to "true" and closes
 * Database, so no state carries into the next test.
 */
package com.weltazo.wflibrary.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.WeltazoHostActivity;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/** The library's start as the app runs it when a fan asks for directions to the seat, against the stand-in's stadium. */
@RunWith(RobolectricTestRunner.class)
public class WFInitializerTest {

    private Application app;
    private Activity stadiumMap;

    @Before
    public void setUp() throws Exception {
        StandInServer.startInProcess();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before any screen starts, so the app's location permission
        // checks pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh fix at the stadium, as the device's GPS would give it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7497);
        fix.setLongitude(-97.0931);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        Activity eventDay = TestHost.eventDay();
        eventDay.findViewById(R.id.stadiumMapButton).performClick();
        stadiumMap = TestHost.next(eventDay);
        TestHost.chooseSeat(stadiumMap, "203", 1, 6);
    }

    @After
    public void tearDown() throws Exception {
        // The answer is reset after every test because aWrongConnectionAnswerEndsInTheError leaves
        // it at "false".
        answerConnectionTest("true");
        Database.close();
    }

    @Test
    public void startsAndFillsTheDatabaseWithTheVenue() throws Exception {
        final WeltazoHostActivity host = directionsToSeat();
        // runUntil's result is asserted, so the test fails if the fragment never appears.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return host.getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment) != null;
            }
        }));
        assertEquals(1, Globals.VENUE_ID);
        assertEquals(1, Globals.MAP_ID);

        // The database file is opened on its own read-only handle, and the finally block always
        // closes it, even when an assert fails.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("weltazo").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals("Stadium", text(db, "SELECT venue_name FROM venue"));
            // Counts come back as strings, such as "2", because text() reads every column with
            // getString.
            assertEquals("2", text(db, "SELECT count(*) FROM map WHERE building_id = 1"));
            assertEquals("Section 203", text(db, "SELECT name FROM cell WHERE cell_id = 2103"));
            assertEquals("12", text(db, "SELECT count(*) FROM facility"));
        } finally {
            db.close();
        }

        // Path finding over the cells fetched: from Entrance 1 to the seat's section the elevator beats the stairs.
        assertArrayEquals(new long[]{1201, 1001, 1008, 1007, 1006, 1302, 2302, 2006, 2005, 2103},
                RawPathCalculator.calculatePath(1201, new long[]{2103}, new int[0]).cellIds);
    }

    @Test
    public void aWrongConnectionAnswerEndsInTheError() throws Exception {
        // The answer has to be set before the tap, because the host starts the library as soon as
        // it opens.
        answerConnectionTest("false");
        final WeltazoHostActivity host = directionsToSeat();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }));
        assertEquals(host.getString(R.string.unknown_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Waiting 500 ms more catches a fragment that is added after the dialog shows.
        TestHost.runFor(500);
        assertNull(host.getSupportFragmentManager().findFragmentById(R.id.weltazo_fragment));
    }

    /** The stadium map screen's directions-to-seat button: the host starts the library. */
    private WeltazoHostActivity directionsToSeat() throws Exception {
        stadiumMap.findViewById(R.id.directionsToSeatButton).performClick();
        return (WeltazoHostActivity) TestHost.next(stadiumMap);
    }

    /**
     * Returns the first column of the first row. On an empty result, moveToFirst returns false and
     * getString throws, which fails the test.
     */
    private static String text(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    private static void answerConnectionTest(String answer) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:8089/weltazo/admin/connection_test").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(answer.getBytes("UTF-8"));
        out.close();
        assertEquals(200, connection.getResponseCode());
    }
}
