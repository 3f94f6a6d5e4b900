/*
 * Checks that the fan zone's videos button chooses its screen by the app's day flag. Inside the
 * stadium, flag 0 opens InactiveFeatureActivity with type 6, and flag 1 opens VideosActivity.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fan zone's videos button: the videos open inside the stadium, but not on a non-gameday. */
@RunWith(RobolectricTestRunner.class)
public class FanZoneVideosTest {

    @Test
    public void videosOpenInsideTheStadiumUnlessItIsANonGameday() throws Exception {
        TestHost.fanZoneService();
        // The fan is placed inside the stadium first, so only the day flag decides between the two
        // outcomes.
        TestHost.inStadium();

        FanZoneActivity fanZone = FanZonePhotos.openFanZone();
        TestHost.runFor(100);

        AttStadiumApplication.setDayFlag(0);
        fanZone.findViewById(R.id.btn_videos).performClick();
        Intent inactive = shadowOf(fanZone).getNextStartedActivity();
        assertEquals(InactiveFeatureActivity.class.getName(), inactive.getComponent().getClassName());
        // The default of -1 makes a missing type extra fail the comparison with the expected 6.
        assertEquals(6, inactive.getIntExtra("type", -1));

        AttStadiumApplication.setDayFlag(1);
        fanZone.findViewById(R.id.btn_videos).performClick();
        assertEquals(VideosActivity.class.getName(), shadowOf(fanZone).getNextStartedActivity().getComponent().getClassName());
    }
}
