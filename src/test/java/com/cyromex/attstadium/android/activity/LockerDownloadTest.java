/*
 * Follows the gameday locker path end to end. The logged-in fan waits for the app to report a
 * gameday, arrives at the geofence and accepts the welcome. The test then goes through the
 * download screen into the locker gallery. Each screen is built from the intent its predecessor
 * started. Asynchronous steps (gameday status, the preview image, the download and the gallery
 * load) are awaited with TestHost.runUntil on a visible UI change rather than with fixed delays.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** On a gameday a logged-in fan arriving at the stadium unlocks the day's locker picture and downloads it into the locker. */
@RunWith(RobolectricTestRunner.class)
public class LockerDownloadTest {

    @Test
    public void welcomeAtTheStadiumUnlocksAndDownloadsTheGamedayPicture() throws Exception {
        TestHost.fanZoneService();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        FanZoneActivity fanZone = FanZonePhotos.openFanZoneLoggedIn("fan@example.com", "touchdown1");
        // The gameday status arrives asynchronously after startup, so the test polls until the app
        // reports a gameday before the fan arrives.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return AttStadiumApplication.isGameday();
            }
        }));

        // A fresh fix at the geofence centre triggers the welcome dialog.
        Location stadium = new Location(LocationManager.GPS_PROVIDER);
        stadium.setLatitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLatitude());
        stadium.setLongitude(AttStadiumApplication.getInstance().getAppConfig().getGeoFenceLocation().getLongitude());
        stadium.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(stadium);
        TestHost.runFor(100);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(welcome.isShowing());
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.runFor(100);
        // On a gameday, the welcome's positive button opens MyContentDownloadActivity instead of
        // the locker gallery.
        Intent next = shadowOf(fanZone).getNextStartedActivity();
        assertEquals(MyContentDownloadActivity.class.getName(), next.getComponent().getClassName());

        final MyContentDownloadActivity download = Robolectric.buildActivity(MyContentDownloadActivity.class, next).setup().get();
        // The progress view is hidden once loading ends; the preview image must then have a
        // drawable.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return download.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        }));
        assertTrue(((ImageView) download.findViewById(R.id.imageView)).getDrawable() != null);
        final Button button = (Button) download.findViewById(R.id.downloadButton);
        // After the download completes, the same button's label changes to "VIEW MY CONTENT",
        // which is what the wait checks.
        button.performClick();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return button.getText().toString().equals("VIEW MY CONTENT");
            }
        }));

        // The second click on the relabelled button opens the locker gallery.
        button.performClick();
        Intent gallery = shadowOf(download).getNextStartedActivity();
        assertEquals(MyContentGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // laid out before its loader starts: the grid is sized on the first layout, which on a device comes before the locker's answer
        final MyContentGalleryActivity locker = Robolectric.buildActivity(MyContentGalleryActivity.class, gallery)
                .create().visible().start().postCreate(null).resume().get();
        // The gallery hides its progress bar when its loader has finished; the grid must then be
        // visible.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return locker.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        }));
        GridView grid = (GridView) locker.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Clicking the first grid item without a view must start a screen with event id 1001. The
        // default of 0 makes a missing extra fail.
        grid.performItemClick(null, 0, 0);
        assertEquals(1001, shadowOf(locker).getNextStartedActivity().getIntExtra(MyContentActivity.EVENT_ID_KEY, 0));
    }
}
