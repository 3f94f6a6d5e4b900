package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyromex.attstadium.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cheer tutorial's start button records the tutorial as done and opens the cheer screen. */
@RunWith(RobolectricTestRunner.class)
public class UniteThisHouseTutorialActivityTest {

    @Test
    public void startOpensTheCheerAndClosesTheTutorial() {
        UniteThisHouseTutorialActivity activity = Robolectric.buildActivity(UniteThisHouseTutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_start).performClick();

        assertEquals(FanZoneUniteThisHouseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("prefs_new_way_to_cheer", Context.MODE_PRIVATE)
                .getBoolean("tutorial_done", false));
    }
}
