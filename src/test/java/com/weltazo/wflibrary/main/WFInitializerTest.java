package com.weltazo.wflibrary.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;

import com.cyromex.attstadium.android.TestHost;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The library's start as WeltazoHostActivity runs it, against the stand-in server's stadium. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WFInitializerTest {

    private final List<Object> events = new ArrayList<Object>();
    private Application app;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh fix at the stadium, as the device's GPS would give it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7497);
        fix.setLongitude(-97.0931);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    @After
    public void tearDown() throws Exception {
        answerConnectionTest("true");
        Database.close();
    }

    @Test
    public void startsAndFillsTheDatabaseWithTheVenue() throws Exception {
        start();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return events.contains(WFInitializer.Progress.LOAD_COMPLETE) || events.contains("error");
            }
        }));
        assertTrue(String.valueOf(events), events.contains(WFInitializer.Progress.LOAD_COMPLETE));
        assertEquals(1, Globals.VENUE_ID);
        assertEquals(1, Globals.MAP_ID);

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("weltazo").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals("Stadium", text(db, "SELECT venue_name FROM venue"));
            assertEquals("2", text(db, "SELECT count(*) FROM map WHERE building_id = 1"));
            assertEquals("Section 103", text(db, "SELECT name FROM cell WHERE cell_id = 1103"));
            assertEquals("12", text(db, "SELECT count(*) FROM facility"));
        } finally {
            db.close();
        }

        // The host's completion: path finding seeded from the seat section (103: 842,512 on floor 1).
        RawPathCalculator.initWithCoordinates(app, 842, 512, 1);
        assertArrayEquals(new long[]{1201, 1001, 1002, 1003, 1103},
                RawPathCalculator.calculatePath(1201, new long[]{1103}, new int[0]).cellIds);
    }

    @Test
    public void aWrongConnectionAnswerEndsInTheError() throws Exception {
        answerConnectionTest("false");
        start();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return events.contains("error");
            }
        }));
        assertEquals(Arrays.asList(WFInitializer.Progress.CHECKING_CONNECTION, "error", WFInitializer.Error.OTHER),
                events.subList(events.size() - 3, events.size()));
        TestHost.runFor(500);
        assertTrue(!events.contains(WFInitializer.Progress.LOAD_COMPLETE));
    }

    /** What WeltazoHostActivity.onCreate does on a first start. */
    private void start() {
        WFInitializer.init(app, null);
        List<WFInitializer.Tasks> tasks = Arrays.asList(WFInitializer.Tasks.INITIALIZATION,
                WFInitializer.Tasks.BUILDING, WFInitializer.Tasks.MAP, WFInitializer.Tasks.CONTENT,
                WFInitializer.Tasks.CELL);
        WFInitializer init = new WFInitializer(app, Globals.DALLAS_STADIUM_LATITUDE,
                Globals.DALLAS_STADIUM_LONGITUDE, tasks);
        init.start();
        init.setProgressUpdateHandler(new WFInitializer.ProgressUpdateHandler() {
            @Override
            public void onProgressUpdated(WFInitializer.Progress progressUpdate) {
                events.add(progressUpdate);
            }
        });
        init.setErrorHandler(new WFInitializer.ErrorHandler() {
            @Override
            public void onError(WFInitializer.Error error, String message) {
                events.add("error");
                events.add(error);
            }
        });
    }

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
