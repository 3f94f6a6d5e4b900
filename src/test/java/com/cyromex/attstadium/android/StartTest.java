/*
 * Robolectric tests of the app's start-up: the splash screen running on to the sunset dialog,
 * MainActivity's drawer, and the upgrade prompt that a changed configuration triggers. setUp
 * starts StandInServer and sets media playback before each test. The tests advance the main looper
 * through TestHost.runFor and runUntil, so replies from background requests arrive. The upgrade
 * test rewrites the server's app configuration with an HTTP PUT and writes the earlier values back
 * in a finally block.
 */
package com.cyromex.attstadium.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyromex.attstadium.android.activity.MainActivity;
import com.cyromex.attstadium.android.activity.SunsetActivity;
import com.cyromex.attstadium.android.activity.VideoSplashActivity;
import com.cyromex.attstadium.android.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        TestHost.playMedia();
    }

    @Test
    public void splashRunsToTheSunsetDialog() throws Exception {
        // runUntil polls for about ten seconds. The splash finishing marks the moment it has
        // handed over to the next screen.
        final VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return splash.isFinishing();
            }
        }));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SunsetActivity.class.getName(), next.getComponent().getClassName());
        TestHost.runFor(1500);
        // The first intent was already taken from the queue, so any intent found here after
        // another 1.5 s would be a second start.
        assertNull("the sunset screen is started once", shadowOf(splash).getNextStartedActivity());

        // Built from the intent the splash sent, so SunsetActivity receives the same extras a real
        // start would.
        SunsetActivity sunset = Robolectric.buildActivity(SunsetActivity.class, next).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(sunset.getString(R.string.sunset_title), shadowOf(dialog).getTitle().toString());
        // The positive button must start an ACTION_VIEW intent while leaving the dialog on screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(sunset).getNextStartedActivity().getAction());
        assertTrue("the dialog stays", dialog.isShowing());
    }

    @Test
    public void mainActivityOpensWithItsDrawer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives background loads 200 ms to fill the drawer's adapter before the count is checked.
        TestHost.runFor(200);
        ListView items = (ListView) main.findViewById(R.id.listview);
        // A gameday adds its event day menu.
        assertEquals(AttStadiumApplication.isGameday() ? 10 : 9, items.getAdapter().getCount());
        assertEquals(main.getString(R.string.item_home), items.getAdapter().getItem(0).toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Unanimated: Robolectric draws nothing, so the drawer's slide would never run.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        TextView version = (TextView) main.findViewById(R.id.tv_app_version);
        assertEquals("1.0", version.getText().toString());
    }

    /** Replaces the stand-in's app configuration for this app. */
    private static void putConfiguration(boolean forceUpgrade, String minimumVersion) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection put = (HttpURLConnection) new URL(app.getString(R.string.app_configuration_url)
                + app.getPackageName() + "-android-prod.plist").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream out = put.getOutputStream();
        // forceUpgrade is written as the plist boolean element <true/> or <false/>.
        // appLaunchInterval is fixed at 5.
        out.write(("<plist version=\"1.0\"><dict><key>forceUpgradeEnabled</key><" + forceUpgrade + "/>"
                + "<key>minimumSupportedVersion</key><string>" + minimumVersion + "</string>"
                + "<key>appLaunchInterval</key><integer>5</integer></dict></plist>").getBytes("UTF-8"));
        out.close();
        // Reading the response code sends the request. Anything other than 200 fails the test
        // before any activity is built.
        assertEquals(200, put.getResponseCode());
    }

    @Test
    public void aRequiredUpgradeAsksForTheStoreInstead() throws Exception {
        // A minimum of "2" lies above the "1.0" version name that the drawer test expects, and
        // force upgrade is on.
        putConfiguration(true, "2");
        try {
            final VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class).setup().get();
            assertTrue(TestHost.runUntil(new TestHost.Condition() {
                @Override
                public boolean holds() {
                    // Stops on either outcome, so a splash that finishes without a dialog fails at
                    // the title check rather than waiting out the full ten seconds.
                    return ShadowAlertDialog.getLatestAlertDialog() != null || splash.isFinishing();
                }
            }));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.update_required), shadowOf(dialog).getTitle().toString());
            // A splash that is not finishing has not moved on past the prompt.
            assertFalse(splash.isFinishing());
        } finally {
            // Writes back force upgrade off and minimum "1", also when an assertion above fails.
            putConfiguration(false, "1");
        }
    }
}
