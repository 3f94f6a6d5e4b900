/*
 * Starts the splash with a notification_pid extra, then polls the alerts API's clicks endpoint
 * until the reported clicks contain that pid. The pid embeds System.nanoTime, so a click left over
 * from an earlier run against the same server does not satisfy the check.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.dorvofen.core.internal.ServerUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** A splash opened from a push notification reports the click to the alerts service. */
@RunWith(RobolectricTestRunner.class)
public class VideoSplashPushClickTest {

    @Test
    public void splashReportsThePushClick() throws Exception {
        StandInServer.startInProcess();
        TestHost.playMedia();
        final String pid = "push-" + System.nanoTime();
        Intent intent = new Intent(AttStadiumApplication.getInstance(), VideoSplashActivity.class)
                .putExtra("com.cyromex.attstadium.android.notification_pid", pid);
        Robolectric.buildActivity(VideoSplashActivity.class, intent).setup();
        final String clicks = AttStadiumApplication.getInstance().getString(R.string.alerts_api_url) + "clicks";
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                try {
                    // Each poll issues a fresh GET and searches the clicks array's JSON text for
                    // the pid wrapped in quotes, so a longer value that merely contains the pid
                    // does not match.
                    JSONArray reported = new JSONObject(ServerUtilities.request("GET", clicks, null)).getJSONArray("clicks");
                    return reported.toString().contains("\"" + pid + "\"");
                } catch (Exception e) {
                    // A request or parse failure ends the test at once as an AssertionError,
                    // instead of counting as a condition that does not hold yet.
                    throw new AssertionError(e);
                }
            }
        }));
    }
}
