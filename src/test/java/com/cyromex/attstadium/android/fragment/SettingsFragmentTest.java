/*
 * Checks which screen each settings entry opens. setUp starts StandInServer in process, opens the
 * settings activity from the drawer and takes the PreferenceFragment in its fragment container.
 * click looks up a preference by key, taps it through TestHost and returns the intent the activity
 * started next, so each assertion names the screen class or action that a key leads to. The second
 * test calls the fragment's click handler directly and checks that no toast appears.
 */
package com.cyromex.attstadium.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.SettingsActivity;
import com.cyromex.attstadium.android.activity.SettingsInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Each settings entry opens its screen, the settings opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private SettingsActivity mActivity;
    private PreferenceFragment mFragment;

    @Before
    public void setUp() throws Exception {
        StandInServer.startInProcess();
        mActivity = (SettingsActivity) TestHost.drawer(R.string.item_settigs);
        // If the fragment lived in another container this would be null, and every test would fail
        // on its first lookup.
        mFragment = (PreferenceFragment) mActivity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Intent click(String key) {
        Preference preference = mFragment.findPreference(key);
        // Fails with the key as its message when the screen has no such preference, before any tap
        // is tried.
        assertNotNull(key, preference);
        TestHost.tapSetting(mActivity, key);
        // Null if the tap started nothing, so the caller's getComponent or getAction throws
        // instead of comparing.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void aboutAndLegalEntriesOpenTheInfoScreen() {
        assertEquals(SettingsInfoActivity.class.getName(), click("pref_about").getComponent().getClassName());
        assertEquals(SettingsInfoActivity.class.getName(), click("pref_privacy_policy").getComponent().getClassName());
        assertEquals(FanZoneActivity.class.getName(), click("pref_fanzone").getComponent().getClassName());
        // The feedback entry is checked by its action only, not by a target class.
        assertEquals(Intent.ACTION_SENDTO, click("pref_feedback_app").getAction());
    }

    @Test
    public void aClickShowsNoDebugToast() {
        Preference about = mFragment.findPreference("pref_attributions");
        // Bypasses TestHost.tapSetting and calls the fragment's own handler with its root
        // preference screen.
        mFragment.onPreferenceTreeClick(mFragment.getPreferenceScreen(), about);
        assertTrue(ShadowToast.shownToastCount() == 0);
    }
}
