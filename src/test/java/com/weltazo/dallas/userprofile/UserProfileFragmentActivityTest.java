/*
 * Drives the seat form from the stadium map screen. It starts StandInServer in process, taps the
 * event-day screen's stadium-map button, picks a seat through TestHost.chooseSeat, and checks the
 * saved UserProfileEntity. It then reopens My Seat from the map's menu and checks that the form's
 * section button and both spinners show the same seat.
 */
package com.weltazo.dallas.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.cyromex.attstadium.android.TestHost;
import com.weltazo.dallas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** My Seat as the stadium map screen opens it (no promotion): the seat chosen is saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileFragmentActivityTest {

    @Test
    public void savesTheSeatChosenThroughTheSectionList() throws Exception {
        StandInServer.startInProcess();
        Activity eventDay = TestHost.eventDay();
        eventDay.findViewById(com.cyromex.attstadium.android.R.id.stadiumMapButton).performClick();
        Activity stadiumMap = TestHost.next(eventDay);
        // Going by the asserts below, row index 1 gives row "2" and seat index 6 gives seat "7".
        UserProfileFragmentActivity form = TestHost.chooseSeat(stadiumMap, "203", 1, 6);
        // After the seat is saved, the form hides its user_profile view and finishes itself.
        assertEquals(View.GONE, form.findViewById(R.id.user_profile).getVisibility());
        assertTrue(form.isFinishing());
        // The seat is read back from the stored profile, not from the closing form's views.
        UserProfileEntity profile = UserProfileEntity.getInstance(form);
        assertEquals("203", profile.getSection());
        assertEquals("2", profile.getRow());
        assertEquals("7", profile.getSeat());

        // The menu item is clicked on the stadium map through Robolectric's shadow, and
        // TestHost.next takes the activity that this starts.
        shadowOf(stadiumMap).clickMenuItem(com.cyromex.attstadium.android.R.id.menu_my_seat);
        Activity again = TestHost.next(stadiumMap);
        assertEquals("203", ((Button) again.findViewById(R.id.section)).getText().toString());
        assertEquals("2", ((Spinner) again.findViewById(R.id.row)).getSelectedItem());
        assertEquals("7", ((Spinner) again.findViewById(R.id.seat)).getSelectedItem());
    }
}
