/*
 * Drives the AR path under Robolectric. openArScreen walks from AtTheStadiumActivity through the
 * tutorial to AugmentedRealityActivity and returns the service start left queued on the
 * application. The test runs that DownloadService itself and then waits for the AR activity to
 * finish. It checks that the session initialised, that the target database files were stored, and
 * that the private content list holds the expected targets. tearDown ends the AR activity's
 * lifecycle whenever mAr was set.
 */
package com.cyromex.attstadium.android.vuforia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.AtTheStadiumActivity;
import com.cyromex.attstadium.android.activity.AugmentedRealityTutorialActivity;
import com.cyromex.attstadium.android.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

/**
 * The AR screen from at the stadium on a non-gameday (nothing has loaded the day's events), against the
 * stand-in server and AR engine, whose licence check refuses the app's key. The test runs the started download
 * service as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {

    /**
     * Kept as a field so tearDown can pause, stop and destroy the activity even when an assertion
     * fails midway. It stays null if the screen never opened.
     */
    private ActivityController<AugmentedRealityActivity> mAr;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        TestHost.playMedia();
    }

    @After
    public void tearDown() {
        if (mAr != null) {
            mAr.pause().stop().destroy();
        }
    }

    private Intent openArScreen() throws Exception {
        AtTheStadiumActivity atStadium = Robolectric.buildActivity(AtTheStadiumActivity.class).setup().get();
        // Gives the at-stadium screen time to load before its AR button is clicked.
        TestHost.runFor(100);
        atStadium.findViewById(R.id.augmentedRealityButton).performClick();
        AugmentedRealityTutorialActivity tutorial = Robolectric.buildActivity(AugmentedRealityTutorialActivity.class,
                shadowOf(atStadium).getNextStartedActivity()).setup().get();
        tutorial.findViewById(R.id.btn_start).performClick();
        mAr = Robolectric.buildActivity(AugmentedRealityActivity.class, shadowOf(tutorial).getNextStartedActivity()).setup();
        // Setting up the AR activity is expected to have queued DownloadService. The intent is
        // returned so the test can run that service itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void tutorialOpensTheArScreenWhichGetsTheDownloadedContentAndTheEnginesLicenceCheckRefusesItsSession()
            throws Exception {
        assertTrue(AttStadiumApplication.isNonGameDay());
        Intent service = openArScreen();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        final AugmentedRealityActivity ar = mAr.get();
        // The loading indicator is visible while the download has not yet run.
        assertEquals(View.VISIBLE, ar.findViewById(R.id.loading_indicator).getVisibility());
        // Running the queued service performs the download. The activity then has to reach
        // isFinishing once the engine refuses its session.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return ar.isFinishing();
            }
        }));
        // Finishing must come after the session's initialisation, not in place of it.
        assertTrue("the session ran its init", ar.vuforiaAppSession.isInitiazed());
        File dir = DownloadService.TargetDbConfig.getStorageDir(ar);
        // the target database, binary, arrives byte for byte
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/ar/targets.dat").toPath()),
                Files.readAllBytes(new File(dir, "vuforia_target_db.dat").toPath()));
        // The XML half of the target database only has to exist; its bytes are not compared.
        assertTrue(new File(dir, "vuforia_target_db.xml").isFile());
        // The content list is private, so it is read by reflection. It must hold exactly two
        // entries in this order: an image target, then a video target.
        List<Content> contents = ReflectionHelpers.getField(ar, "mContentList");
        assertEquals(2, contents.size());
        assertEquals("ticket", contents.get(0).getTargetName());
        assertTrue(contents.get(0) instanceof ImageContent);
        assertEquals("poster", contents.get(1).getTargetName());
        assertTrue(contents.get(1) instanceof VideoContent);
    }
}
