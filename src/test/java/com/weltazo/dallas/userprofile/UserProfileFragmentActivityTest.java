package com.weltazo.dallas.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.weltazo.dallas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The seat form as the app opens it (no promotion): the saved seat is the start of directions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserProfileFragmentActivityTest {

    @Test
    public void savesTheChosenSeat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileFragmentActivity.class)
                .putExtra(UserProfileFragmentActivity.IS_PROMO, false);
        UserProfileFragmentActivity activity = Robolectric.buildActivity(UserProfileFragmentActivity.class, intent)
                .setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.user_profile).getVisibility());
        assertEquals("101", ((Button) activity.findViewById(R.id.section)).getText().toString());
        Spinner rows = (Spinner) activity.findViewById(R.id.row);
        assertEquals(3, rows.getCount());
        rows.setSelection(1);
        activity.onSaveAndCloseClick(null);

        assertTrue(activity.isFinishing());
        UserProfileEntity profile = UserProfileEntity.getInstance(activity);
        assertEquals("101", profile.getSection());
        assertEquals("2", profile.getRow());
    }
}
