/*
 * Calls three app APIs directly against StandInServer, with no screen involved. One is the S3
 * credentials call of SweepstakesApi, checked through the settings that ATTImageUploader then
 * holds. Another is a photo added through AttCMEApi and found again through AttCMSApi. The last is
 * the events list from the application's stadium API. Each test asserts only on the returned or
 * stored values.
 */
package com.cyromex.attstadium.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.cme.SweepstakesApi;
import com.cyromex.attstadium.android.io.cme.models.UserPhotoObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Start calls beyond the splash's own: S3 settings, content read back, the main screen's events. */
@RunWith(RobolectricTestRunner.class)
public class StartCallsTest {

    @Before
    public void setUp() {
        StandInServer.startInProcess();
    }

    @Test
    public void s3SettingsComeFromTheEncryptedCmsCall() throws Exception {
        // The return value is ignored; the call is judged by what it leaves in ATTImageUploader's
        // stored settings.
        new SweepstakesApi(AttStadiumApplication.getInstance()).getS3Credentials();
        assertEquals("standin-bucket", ATTImageUploader.getStoredS3Settings().getBucket());
    }

    @Test
    public void addedPhotoCanBeFoundAgain() throws Exception {
        AttCMSApi cms = AttCMSApi.getInstance(AttStadiumApplication.getInstance());
        // Empty before the add, so the count of 1 afterwards comes from this add and not from
        // earlier data.
        assertTrue(cms.searchUser("photofan", 77).getPhotoObjects().isEmpty());
        AttCMEApi.getInstance(AttStadiumApplication.getInstance()).addPhoto(new JSONObject()
                .put("userId", 77).put("username", "photofan").put("imageUrl", "http://127.0.0.1/p.png").put("profilePic", true));
        // Searched by the same username and user id that the added photo carries.
        UserPhotoObject found = cms.searchUser("photofan", 77);
        assertEquals(1, found.getPhotoObjects().size());
        assertEquals("http://127.0.0.1/p.png", found.getPhotoObjects().get(0).getImageURL());
    }

    @Test
    public void eventsHoldTodaysGameAndUpcomingOnes() {
        EventsList events = AttStadiumApplication.getInstance().getAttStadiumApi().getEvents();
        // Index 1 is today's game only because the list comes in date order with one past event
        // before it.
        assertEquals(4, events.getEvents().size());
        // by date: the past scrimmage, then today's game
        Event today = events.getEvents().get(1);
        // Formatted as yyyy-MM-dd in the default time zone, so the event's date string must use
        // the same form and zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today.getDateString());
        assertEquals(Event.COWBOYS_GAMEDAY, today.getGamedayFlag());
        assertEquals(2, today.getTimelineActivities().size());
    }
}
