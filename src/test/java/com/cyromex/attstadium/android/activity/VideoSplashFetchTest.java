/*
 * Builds the splash screen with StandInServer running in process and waits until three results of
 * its startup fetches are in place: a started service, an app config with an id, and a non-empty
 * gameday date list. The checks that follow read the service intent, the config id, the launch
 * interval cached by PWAppKit, and the gameday dates, the first of which must fall on today's
 * date.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.service.DownloadService;
import com.dorvofen.appkit.core.PWAppKit;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The splash reads its configuration, app config and gameday dates from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VideoSplashFetchTest {

    @Test
    public void splashFetchesConfigurationAppConfigAndGamedayDates() throws Exception {
        StandInServer.startInProcess();
        TestHost.playMedia();
        final VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
        final AttStadiumApplication app = AttStadiumApplication.getInstance();
        // The one-slot array lets the anonymous condition keep the first started service across
        // polls; getNextStartedService takes it off the queue, so a later read would miss it.
        final Intent[] service = new Intent[1];
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                if (service[0] == null) {
                    service[0] = shadowOf(splash).getNextStartedService();
                }
                return service[0] != null && app.getAppConfig().getId() != null && !app.getGamedayDates().isEmpty();
            }
        }));
        // the download service starts once the app kit's configuration is fetched
        assertEquals(DownloadService.class.getName(), service[0].getComponent().getClassName());
        assertEquals("app-config", app.getAppConfig().getId());
        assertEquals(5, PWAppKit.getInstance().getCachedConfiguration(splash).getAppLaunchInterval());
        assertEquals(2, app.getGamedayDates().size());
        // Dates are compared as yyyy-MM-dd strings in the default time zone, so the time of day
        // does not affect the check.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(new Date()), day.format(app.getGamedayDates().get(0).getDate()));
    }
}
