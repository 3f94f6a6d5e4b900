package com.cyromex.attstadium.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.cyromex.attstadium.android.activity.SunsetActivity;
import com.cyromex.attstadium.android.activity.VideoSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertNull("the sunset screen is started once", shadowOf(splash).getNextStartedActivity());

        SunsetActivity sunset = Robolectric.buildActivity(SunsetActivity.class, next).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(sunset.getString(R.string.sunset_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(sunset).getNextStartedActivity().getAction());
        assertTrue("the dialog stays", dialog.isShowing());
    }
}
