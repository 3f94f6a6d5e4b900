package com.cyromex.attstadium.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.io.api.models.Event;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.io.cme.AppConfigCallback;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.cme.AttCMSApi;
import com.cyromex.attstadium.android.io.cme.Callback;
import com.cyromex.attstadium.android.io.cme.models.AppConfig;
import com.cyromex.attstadium.android.io.cme.models.GamedayDate;
import com.cyromex.attstadium.android.io.cme.models.UserPhotoObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The splash's content-engine calls and the main screen's events, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartCallsTest {

    private final Object[] mResult = new Object[1];

    @Before
    public void setUp() {
        StandInServer.startInProcess();
    }

    private Object await() throws Exception {
        TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return mResult[0] != null;
            }
        });
        return mResult[0];
    }

    @Test
    public void appConfigComesFromTheContentEngineAndStoresTheS3Settings() throws Exception {
        AttStadiumApplication.getInstance().getCMEApi().getAppConfig(new AppConfigCallback() {
            @Override
            public void success(AppConfig appConfig) {
                mResult[0] = appConfig;
            }

            @Override
            public void failure(String error) {
                mResult[0] = error;
            }
        });
        AppConfig config = (AppConfig) await();
        assertEquals("app-config", config.getId());
        assertEquals(500f, config.getGeoFenceRadius(), 0f);
        assertTrue(config.getPrivacyPolicyUrl().startsWith("http://127.0.0.1:"));
        // each fresh fetch also refreshes the upload settings through the CMS API
        assertEquals("standin-bucket", ATTImageUploader.getStoredS3Settings().getBucket());
    }

    @Test
    public void gamedayDatesIncludeToday() throws Exception {
        AttStadiumApplication.getInstance().getCMEApi().getGamedayDates(new Callback<List<GamedayDate>>() {
            @Override
            public void success(List<GamedayDate> dates) {
                mResult[0] = dates;
            }

            @Override
            public void failure(String error) {
                mResult[0] = error;
            }

            @Override
            public List<GamedayDate> deserialize(String json) {
                return new Gson().fromJson(json, new TypeToken<List<GamedayDate>>() {}.getType());
            }
        });
        @SuppressWarnings("unchecked")
        List<GamedayDate> dates = (List<GamedayDate>) await();
        assertEquals(2, dates.size());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(new Date()), day.format(dates.get(0).getDate()));
    }

    @Test
    public void addedPhotoCanBeFoundAgain() throws Exception {
        AttCMSApi cms = AttCMSApi.getInstance(AttStadiumApplication.getInstance());
        assertTrue(cms.searchUser("photofan", 77).getPhotoObjects().isEmpty());
        AttCMEApi.getInstance(AttStadiumApplication.getInstance()).addPhoto(new JSONObject()
                .put("userId", 77).put("username", "photofan").put("imageUrl", "http://127.0.0.1/p.png").put("profilePic", true));
        UserPhotoObject found = cms.searchUser("photofan", 77);
        assertEquals(1, found.getPhotoObjects().size());
        assertEquals("http://127.0.0.1/p.png", found.getPhotoObjects().get(0).getImageURL());
    }

    @Test
    public void eventsHoldTodaysGameAndUpcomingOnes() {
        EventsList events = AttStadiumApplication.getInstance().getAttStadiumApi().getEvents();
        assertEquals(4, events.getEvents().size());
        Event first = events.getEvents().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), first.getDateString());
        assertEquals(Event.COWBOYS_GAMEDAY, first.getGamedayFlag());
        assertEquals(2, first.getTimelineActivities().size());
    }
}
