/*
 * Drives the fan-zone login screen through its form. setUp readies the fan-zone service through
 * TestHost, opens the account screen from the drawer, taps its login button and takes the activity
 * that screen started. submit fills both fields and taps login. Each test then checks one outcome:
 * a stored pair swaps the form for the progress view and finishes the screen with a session; a
 * refused pair shows the server's message in a toast and brings the form back; an empty password
 * is named at once and leaves no session behind.
 */
package com.cyromex.attstadium.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.FanZoneLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The login form, from the fan zone of the main screen's drawer, against the stand-in's stored users, with its progress swap. */
@RunWith(RobolectricTestRunner.class)
public class FanZoneLoginFragmentTest {

    /**
     * Set anew in setUp before each test; every test reads its views and finishing state from it.
     */
    private FanZoneLoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestHost.fanZoneService();
        Activity fanZone = TestHost.drawer(R.string.item_fanzone_account);
        fanZone.findViewById(R.id.btn_login).performClick();
        // The cast holds only if the account screen's login button starts a FanZoneLoginActivity,
        // since the activity is taken from what that screen started.
        mActivity = (FanZoneLoginActivity) TestHost.next(fanZone);
    }

    private void submit(String email, String password) {
        ((EditText) mActivity.findViewById(R.id.et_email)).setText(email);
        ((EditText) mActivity.findViewById(R.id.et_password)).setText(password);
        mActivity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void storedUserLogsInAndTheScreenCloses() throws Exception {
        submit("fan@example.com", "touchdown1");
        // Checked right after the click, before TestHost runs anything, so the swap to progress
        // must happen on the click itself and not when the answer arrives.
        assertEquals("progress while the request runs", View.VISIBLE,
                mActivity.findViewById(R.id.progressContainer).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.content).getVisibility());

        // Waits until the screen finishes. assertTrue fails the test if runUntil reports that the
        // condition never held.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return mActivity.isFinishing();
            }
        }));
        // The stored user's id is "1", the same id UserManagementApiTest expects from the same
        // credentials.
        assertEquals("1", AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession().getUserId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheFormAgain() throws Exception {
        submit("fan@example.com", "wrong");
        // The toast comes only after the request returns, so the test waits for any toast text
        // before reading it.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.progressContainer).getVisibility());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void anEmptyPasswordIsNamedAndNothingIsSent() throws Exception {
        submit("fan@example.com", "");
        // Read with no runFor before it, so the empty password is caught on the click, before any
        // request could start.
        assertEquals("Password required", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.content).getVisibility());
        // Gives background work time to surface. A still-open screen and a null session afterwards
        // show that no login went through.
        TestHost.runFor(500);
        assertFalse(mActivity.isFinishing());
        assertNull(AttStadiumApplication.getInstance().getUserManagementApi().getCurrentSession());
    }
}
