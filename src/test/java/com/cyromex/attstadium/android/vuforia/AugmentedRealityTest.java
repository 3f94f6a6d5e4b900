package com.cyromex.attstadium.android.vuforia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.qualcomm.vuforia.CameraDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The AR screen from at the stadium on a non-gameday (nothing has loaded the day's events), against the
 * stand-in server and AR engine. The test runs the started download service and draws frames as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedRealityTest {

    private ActivityController<AugmentedRealityActivity> mAr;

    @Before
    public void setUp() {
        StandInServer.startInProcess();
        TestHost.playMedia();
    }

    @After
    public void tearDown() {
        CameraDevice.getInstance().see(null);
        if (mAr != null) {
            mAr.pause().stop().destroy();
        }
    }

    private Intent openArScreen() throws Exception {
        AtTheStadiumActivity atStadium = Robolectric.buildActivity(AtTheStadiumActivity.class).setup().get();
        TestHost.runFor(100);
        atStadium.findViewById(R.id.augmentedRealityButton).performClick();
        AugmentedRealityTutorialActivity tutorial = Robolectric.buildActivity(AugmentedRealityTutorialActivity.class,
                shadowOf(atStadium).getNextStartedActivity()).setup().get();
        tutorial.findViewById(R.id.btn_start).performClick();
        mAr = Robolectric.buildActivity(AugmentedRealityActivity.class, shadowOf(tutorial).getNextStartedActivity()).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private AugmentedRealityActivity download() throws Exception {
        Robolectric.buildService(DownloadService.class, openArScreen()).create().startCommand(0, 1);
        final View loading = mAr.get().findViewById(R.id.loading_indicator);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return loading.getVisibility() == View.GONE;
            }
        }));
        return mAr.get();
    }

    @Test
    public void tutorialOpensTheArScreenWhichFetchesItsTargetDatabase() throws Exception {
        assertTrue(AttStadiumApplication.isNonGameDay());
        Intent service = openArScreen();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(View.VISIBLE, mAr.get().findViewById(R.id.loading_indicator).getVisibility());
    }

    @Test
    public void downloadedContentListReachesTheArScreen() throws Exception {
        AugmentedRealityActivity ar = download();
        File dir = DownloadService.TargetDbConfig.getStorageDir(ar);
        assertTrue(new File(dir, "vuforia_target_db.dat").isFile());
        assertTrue(new File(dir, "vuforia_target_db.xml").isFile());
        List<Content> contents = ReflectionHelpers.getField(ar, "mContentList");
        assertEquals(2, contents.size());
        assertEquals("ticket", contents.get(0).getTargetName());
        assertTrue(contents.get(0) instanceof ImageContent);
        assertEquals("poster", contents.get(1).getTargetName());
        assertTrue(((VideoContent) contents.get(1)).getHelper().isPlayableOnTexture());
    }

    @Test
    public void sessionInitialisesOnTheEngineWithTheDownloadedTargets() throws Exception {
        AugmentedRealityActivity ar = download();
        assertFalse(ar.isFinishing());
        assertTrue(ar.mDataset.isActive());
        assertEquals(2, ar.mDataset.getNumTrackables());
        assertEquals("poster", ar.mDataset.getTrackable(1).getName());
    }

    @Test
    public void targetFoundShowsItsContent() throws Exception {
        AugmentedRealityActivity ar = download();
        AugmentedRealityRenderer renderer = ReflectionHelpers.getField(ar, "mRenderer");
        final View snapshot = ar.findViewById(R.id.snapshotBtn);
        assertEquals(View.GONE, snapshot.getVisibility());

        final List<DataSource> sounds = new ArrayList<DataSource>();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                sounds.add(dataSource);
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });

        CameraDevice.getInstance().see("ticket");
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return snapshot.getVisibility() == View.VISIBLE;
            }
        }));
        assertTrue(AugmentedRealityRenderer.isARContentVisible());
        assertEquals("the unlock sound, once", 1, sounds.size());

        CameraDevice.getInstance().see(null);
        renderer.onDrawFrame(null);
        assertFalse(AugmentedRealityRenderer.isARContentVisible());
    }
}
