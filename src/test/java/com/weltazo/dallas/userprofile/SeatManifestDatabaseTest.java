package com.weltazo.dallas.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.weltazo.dallas.seats.Entrance;
import com.weltazo.dallas.seats.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The seat manifest that ships with the app is copied on first use and read through its queries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeatManifestDatabaseTest {

    @Test
    public void readsSectionsRowsSeatsAndEntrancesOfTheShippedManifest() {
        SeatManifestDatabase database = new SeatManifestDatabase(RuntimeEnvironment.getApplication());
        try {
            assertEquals(12, database.getSections().size());
            Section section = database.getSection("103");
            assertEquals(1, section.floor);
            assertNull(database.getSection("999"));
            assertEquals(Arrays.asList("1", "2", "3"), database.getRows("103"));
            assertEquals(8, database.getSeats("103", "2").size());
            List<Entrance> entrances = database.getEntrances("103");
            assertEquals(2, entrances.size());
            assertEquals(1, entrances.get(0).number);
            assertEquals(2, entrances.get(1).number);
        } finally {
            database.close();
        }
    }
}
