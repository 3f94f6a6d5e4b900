/*
 * Creates a new fan zone profile and follows the fan zone to the sweepstakes screen it starts
 * afterwards, then checks three submit outcomes. A complete entry is stored in the current user's
 * item container with the profile's names. A missing phone number is refused with a toast. A
 * submit while StandInServer is stopped leaves the screen open. openSweepstakesAsNewProfile fills
 * the two-round create form, hands the create result back to the fan zone, and builds the
 * sweepstakes activity from the intent the fan zone started; each test then checks the agreement
 * box before submitting.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.dorvofen.cme.PwCMEModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A new fan zone profile is offered the sweepstakes; the form wants a phone number and the stand-in stores the entry. */
@RunWith(RobolectricTestRunner.class)
public class SweepStakesTest {

    @Before
    public void setUp() {
        TestHost.fanZoneService();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Drains the activity's queue of started intents until one targets the given screen, so any
     * intents for other screens started before it are consumed and lost; throws if the queue
     * empties first.
     */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped rather than
            // dereferenced.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " is not started");
    }

    /** MainActivity → fan zone → a new profile (username, first and last name), then the sweepstakes it is offered. */
    private static SweepStakesActivity openSweepstakesAsNewProfile(String username, String firstName, String lastName)
            throws Exception {
        FanZoneActivity fanZone = FanZonePhotos.openFanZone();
        fanZone.findViewById(R.id.btn_create_profile).performClick();
        Intent createIntent = started(fanZone, FanZoneCreateProfileActivity.class);
        FanZoneCreateProfileActivity create = Robolectric.buildActivity(FanZoneCreateProfileActivity.class, createIntent).setup().get();
        type(create, R.id.et_username, username);
        type(create, R.id.et_firstname, firstName);
        type(create, R.id.et_lastname, lastName);
        type(create, R.id.et_dob, "06/1988");
        // The form is filled in two rounds, each ended by the next button; the account details are
        // typed between the two presses.
        create.findViewById(R.id.btn_next).performClick();
        type(create, R.id.et_email, username + "@example.com");
        type(create, R.id.et_password, "endzone55");
        type(create, R.id.et_password_confirm, "endzone55");
        create.findViewById(R.id.btn_next).performClick();
        FanZonePhotos.waitUntilFinishing(create);
        // The create screen's result code is handed to the fan zone by hand with no data; the fan
        // zone must then start the sweepstakes screen, or started throws.
        shadowOf(fanZone).receiveResult(createIntent, shadowOf(create).getResultCode(), null);
        return Robolectric.buildActivity(SweepStakesActivity.class, started(fanZone, SweepStakesActivity.class)).setup().get();
    }

    @Test
    public void aNewProfilesSweepstakesEntryIsStored() throws Exception {
        final SweepStakesActivity sweepstakes = openSweepstakesAsNewProfile("winner7", "Robin", "Hale");
        ((CheckBox) sweepstakes.findViewById(R.id.agree_sweepstakes)).setChecked(true);
        type(sweepstakes, R.id.phone_number, "2145550123");
        sweepstakes.findViewById(R.id.btn_submit).performClick();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return sweepstakes.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(sweepstakes).getResultCode());

        Context app = RuntimeEnvironment.getApplication();
        AttCMEApi cme = AttCMEApi.getInstance(app);
        String container = cme.getCurrentUserItemContainerId();
        // The entry structure id is looked up under the Sweepstakes Entries structure, whose own
        // id is looked up with -1 passed as its parent.
        int entry = cme.getStructureIdForName("Sweepstakes Entry", container, cme.getStructureIdForName("Sweepstakes Entries", container, -1));
        // Reads up to 100 entries from offset 0; a freshly created profile should hold only the
        // one entry just submitted.
        JSONArray entries = PwCMEModule.getContents(app, container, entry, null, 100, 0).getContents();
        assertEquals(1, entries.length());
        JSONObject stored = entries.getJSONObject(0);
        assertEquals("2145550123", stored.getString("phoneNumber"));
        assertEquals("Robin", stored.getString("firstName"));
        assertEquals("Hale", stored.getString("lastName"));
    }

    @Test
    public void anEntryWithoutAPhoneNumberIsRefused() throws Exception {
        SweepStakesActivity sweepstakes = openSweepstakesAsNewProfile("runnerup8", "Casey", "Moss");
        ((CheckBox) sweepstakes.findViewById(R.id.agree_sweepstakes)).setChecked(true);
        sweepstakes.findViewById(R.id.btn_submit).performClick();
        // The refusal is checked right after the click with no waiting, so the toast must appear
        // synchronously and the screen must stay open.
        assertEquals(sweepstakes.getString(R.string.validation_phone_number_required), ShadowToast.getTextOfLatestToast());
        assertFalse(sweepstakes.isFinishing());
    }

    @Test
    public void anEntryThatIsNotSavedKeepsTheScreenOpen() throws Exception {
        final SweepStakesActivity sweepstakes = openSweepstakesAsNewProfile("standby9", "Jo", "Reyes");
        ((CheckBox) sweepstakes.findViewById(R.id.agree_sweepstakes)).setChecked(true);
        type(sweepstakes, R.id.phone_number, "2145550199");
        // startInProcess returns the server, which is stopped here so the submit cannot reach it;
        // the finally block starts it again for later tests.
        StandInServer.startInProcess().stop();
        try {
            sweepstakes.findViewById(R.id.btn_submit).performClick();
            assertTrue(TestHost.runUntil(new TestHost.Condition() {
                @Override
                public boolean holds() {
                    // Waits for either outcome, so a screen that wrongly finishes also ends the
                    // wait, and the next assertion then fails instead of timing out.
                    return sweepstakes.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast())
                            || sweepstakes.isFinishing();
                }
            }));
            assertFalse(sweepstakes.isFinishing());
        } finally {
            StandInServer.startInProcess();
        }
    }
}
