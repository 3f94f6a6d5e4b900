package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.service.fanzone.FanZoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** On a gameday a logged-in fan arriving at the stadium unlocks the day's locker picture and downloads it into the locker. */
@RunWith(RobolectricTestRunner.class)
public class LockerDownloadTest {

    @Test
    public void welcomeAtTheStadiumUnlocksAndDownloadsTheGamedayPicture() throws Exception {
        StandInServer.startInProcess();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, FanZoneService.class), Robolectric.buildService(FanZoneService.class).get().onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return AttStadiumApplication.isGameday();
            }
        }));
        ListView items = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(main.getString(R.string.item_fanzone_account))) {
                items.performItemClick(null, i, i);
            }
        }
        FanZoneActivity fanZone = Robolectric.buildActivity(FanZoneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        fanZone.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = shadowOf(fanZone).getNextStartedActivity();
        final FanZoneLoginActivity login = Robolectric.buildActivity(FanZoneLoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("fan@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("touchdown1");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        }));
        shadowOf(fanZone).receiveResult(loginIntent, Activity.RESULT_OK, null);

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
        Intent next = shadowOf(fanZone).getNextStartedActivity();
        assertEquals(MyContentDownloadActivity.class.getName(), next.getComponent().getClassName());

        final MyContentDownloadActivity download = Robolectric.buildActivity(MyContentDownloadActivity.class, next).setup().get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return download.findViewById(R.id.progress).getVisibility() == View.GONE;
            }
        }));
        assertTrue(((ImageView) download.findViewById(R.id.imageView)).getDrawable() != null);
        final Button button = (Button) download.findViewById(R.id.downloadButton);
        button.performClick();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return button.getText().toString().equals("VIEW MY CONTENT");
            }
        }));

        button.performClick();
        Intent gallery = shadowOf(download).getNextStartedActivity();
        assertEquals(MyContentGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // laid out before its loader starts: the grid is sized on the first layout, which on a device comes before the locker's answer
        final MyContentGalleryActivity locker = Robolectric.buildActivity(MyContentGalleryActivity.class, gallery)
                .create().visible().start().postCreate(null).resume().get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return locker.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        }));
        GridView grid = (GridView) locker.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performItemClick(null, 0, 0);
        assertEquals(1001, shadowOf(locker).getNextStartedActivity().getIntExtra(MyContentActivity.EVENT_ID_KEY, 0));
    }
}
