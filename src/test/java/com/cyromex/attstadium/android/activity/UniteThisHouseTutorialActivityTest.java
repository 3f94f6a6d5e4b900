/*
 * Opens the cheer tutorial from the fan zone and checks two things. First, its start button starts
 * FanZoneUniteThisHouseActivity, finishes the tutorial, and sets tutorial_done in the
 * prefs_new_way_to_cheer preferences. Second, the cheer screen copies its video into the app's
 * files, plays it while touched, and runs it to its 6000 ms end after the touch is released.
 * openTutorial sets up the fan zone service itself, so no setUp method is needed.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cheer tutorial's start button records the tutorial as done and opens the cheer screen; holding the
 * cheer screen plays its video.
 */
@RunWith(RobolectricTestRunner.class)
public class UniteThisHouseTutorialActivityTest {

    /** MainActivity → fan zone → its new way to cheer button. */
    private static UniteThisHouseTutorialActivity openTutorial() throws Exception {
        TestHost.fanZoneService();
        FanZoneActivity fanZone = FanZonePhotos.openFanZone();
        fanZone.findViewById(R.id.btn_new_way_to_cheer).performClick();
        return (UniteThisHouseTutorialActivity) TestHost.next(fanZone);
    }

    @Test
    public void startOpensTheCheerAndClosesTheTutorial() throws Exception {
        UniteThisHouseTutorialActivity activity = openTutorial();

        activity.findViewById(R.id.btn_start).performClick();

        assertEquals(FanZoneUniteThisHouseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("prefs_new_way_to_cheer", Context.MODE_PRIVATE)
                .getBoolean("tutorial_done", false));
    }

    @Test
    public void holdingTheCheerPlaysTheCopiedVideoAndLettingGoBeforeTheLoopEndsIt() throws Exception {
        TestHost.playMedia();
        UniteThisHouseTutorialActivity tutorial = openTutorial();
        tutorial.findViewById(R.id.btn_start).performClick();
        FanZoneUniteThisHouseActivity activity = (FanZoneUniteThisHouseActivity) TestHost.next(tutorial);
        final VideoView video = (VideoView) activity.findViewById(R.id.video_view_uth);
        File copied = new File(activity.getFilesDir(), "video/cheer_anim_v24.mp4");
        // A non-empty file shows that the activity copied the video before pointing the view at
        // that path.
        assertTrue(copied.length() > 0);
        assertEquals(copied.getAbsolutePath(), shadowOf(video).getVideoPath());

        // Robolectric's video view reports no length by itself, so the test sets 6000 ms and fires
        // the prepared listener by hand with a player built for the copied file.
        shadowOf(video).setDuration(6000);
        shadowOf(video).getOnPreparedListener().onPrepared(MediaPlayer.create(activity, Uri.fromFile(copied)));
        // Starts the position at 1000 ms, away from the 6000 ms end that the later wait looks for.
        video.seekTo(1000);
        long now = SystemClock.uptimeMillis();
        // The down event at 10,10 starts playback; the up event comes 500 ms later, while the
        // position is still short of the end.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(video.isPlaying());

        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        // After release, the position must reach exactly the 6000 ms duration set above.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return video.getCurrentPosition() == 6000;
            }
        }));
    }
}
