/*
 * Drives the trivia quiz end to end through Robolectric: setUp makes the app believe today is a
 * gameday and puts a GPS fix on the device, then each test reaches the quiz from the fan zone and
 * plays it. The helpers chain: openQuiz or openQuizAsNewProfile log a fan in and call
 * openQuizFrom, which taps through to CowboysIQActivity and stores its controller and activity in
 * the two fields. takeQuiz and the view readers text and row all work on that stored activity.
 * Tests b and c depend on each other through the leaderboard, so c's ranking only holds when b has
 * already scored.
 */
package com.cyromex.attstadium.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.fragment.CowboysIQPhoneFragment;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The quiz as a fan at the stadium on a gameday reaches it from the fan zone, against the stand-in's quiz
 * backend. The server keeps results for the whole run, so the methods run in name order: the fan plays
 * before a fan who creates a profile in the app.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CowboysIQActivityTest {

    /** The right answers of the stand-in's quiz (data/iq.json), as shown on the buttons. */
    private static final Map<String, String> RIGHT = new HashMap<String, String>();

    static {
        RIGHT.put("How many points is a touchdown worth?", "SIX");
        RIGHT.put("How many players does a team have on the field?", "ELEVEN");
        RIGHT.put("How many yards make a first down?", "TEN");
    }

    /**
     * Kept so test d can recreate the same activity mid-quiz; mQuiz must be refreshed from it
     * afterwards, because recreate builds a new activity instance.
     */
    private ActivityController<CowboysIQActivity> mQuizController;
    private CowboysIQActivity mQuiz;

    @Before
    public void setUp() throws Exception {
        TestHost.fanZoneService();
        TestHost.playMedia();
        // the splash loads the app config (the stadium's geofence) and the gameday dates; on the
        // next start it finds today among them
        Robolectric.buildActivity(VideoSplashActivity.class).setup();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                return AttStadiumApplication.getInstance().getAppConfig().getId() != null
                        && !AttStadiumApplication.getInstance().getGamedayDates().isEmpty();
            }
        }));
        Robolectric.buildActivity(VideoSplashActivity.class).create();
        assertTrue(AttStadiumApplication.isGameday());
        // the fan goes on from the app's main screen, not from the screens the splash went on to
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // the device stands in the stadium
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.7479);
        here.setLongitude(-97.0927);
        here.setTime(System.currentTimeMillis());
        // The provider is enabled before the last known location is set, and both happen before
        // any activity is built, so a location read during the quiz's startup already finds this
        // fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** MainActivity → fan zone, logs in, then opens the quiz. */
    private void openQuiz(String email, String password) throws Exception {
        openQuizFrom(FanZonePhotos.openFanZoneLoggedIn(email, password));
    }

    /** MainActivity → fan zone, creates a profile, which logs it in, then opens the quiz. */
    private void openQuizAsNewProfile(String firstName, String lastName, String email) throws Exception {
        FanZoneActivity fanZone = FanZonePhotos.openFanZone();
        fanZone.findViewById(R.id.btn_create_profile).performClick();
        Intent next = shadowOf(fanZone).getNextStartedActivity();
        assertNotNull(next);
        FanZoneCreateProfileActivity create = Robolectric.buildActivity(FanZoneCreateProfileActivity.class, next).setup().get();
        ((EditText) create.findViewById(R.id.et_username)).setText(firstName.toLowerCase());
        ((EditText) create.findViewById(R.id.et_firstname)).setText(firstName);
        ((EditText) create.findViewById(R.id.et_lastname)).setText(lastName);
        ((EditText) create.findViewById(R.id.et_dob)).setText("04/1990");
        // The first Next moves the form to its second page, where the email and password fields
        // are filled.
        create.findViewById(R.id.btn_next).performClick();
        ((EditText) create.findViewById(R.id.et_email)).setText(email);
        ((EditText) create.findViewById(R.id.et_password)).setText("kickoff22");
        ((EditText) create.findViewById(R.id.et_password_confirm)).setText("kickoff22");
        create.findViewById(R.id.btn_next).performClick();
        // Waits for the profile form to finish, so its result code is final before it is
        // forwarded.
        FanZonePhotos.waitUntilFinishing(create);
        shadowOf(fanZone).receiveResult(next, shadowOf(create).getResultCode(), null);
        openQuizFrom(fanZone);
    }

    /** Taps the fan zone's polls/quizzes button until the quiz opens. */
    private void openQuizFrom(final FanZoneActivity fanZone) throws Exception {
        // One-element array so the anonymous Condition can hand the matching intent back out.
        final Intent[] started = new Intent[1];
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                // Clicks again on every poll, because a tap may start another activity or nothing;
                // each poll takes one started intent off the queue, and any intent that is not the
                // quiz is dropped.
                fanZone.findViewById(R.id.btn_polls_quizes).performClick();
                started[0] = shadowOf(fanZone).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().equals(CowboysIQActivity.class.getName());
            }
        }));
        mQuizController = Robolectric.buildActivity(CowboysIQActivity.class, started[0]).setup();
        mQuiz = mQuizController.get();
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                View start = mQuiz.findViewById(R.id.btn_iq_start);
                return start != null && start.getVisibility() == View.VISIBLE;
            }
        }));
        // Checks that the rules match the numbers the scoring assertions in tests b and c rely on:
        // three questions, 1000 points each.
        assertEquals("- 10 seconds to answer a question\n- 1000 points available on each\n- 3 questions\n"
                + "- Time = points (speed matters)\n- High Score Wins", text(R.id.txt_iq_rules));
        // This first Start leaves the rules screen for the phone screen, which test a finds as
        // CowboysIQPhoneFragment.
        mQuiz.findViewById(R.id.btn_iq_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the phone number, agrees and answers each question right after the given time on its timer. */
    private void takeQuiz(long millisPerQuestion) throws Exception {
        ((EditText) mQuiz.findViewById(R.id.edt_iq_phone)).setText("5550123");
        ((CheckBox) mQuiz.findViewById(R.id.cb_iq_agree)).setChecked(true);
        // The second Start, after a phone number and agreement, begins the first question's timer.
        mQuiz.findViewById(R.id.btn_iq_start).performClick();
        for (int i = 0; i < RIGHT.size(); i++) {
            // Lets the question's timer run for the given time before answering; a longer wait
            // leaves fewer points.
            TestHost.runFor(millisPerQuestion);
            RadioGroup answers = (RadioGroup) mQuiz.findViewById(R.id.rg_answers);
            // A question missing from RIGHT gives null, no button matches, and the assertNotNull
            // below fails the test.
            String right = RIGHT.get(text(R.id.txt_iq_question));
            RadioButton chosen = null;
            for (int c = 0; c < answers.getChildCount(); c++) {
                // Skips children of the group that are not RadioButtons; if several buttons carry
                // the right text, the last one wins.
                if (answers.getChildAt(c) instanceof RadioButton
                        && ((RadioButton) answers.getChildAt(c)).getText().toString().equals(right)) {
                    chosen = (RadioButton) answers.getChildAt(c);
                }
            }
            assertNotNull(chosen);
            chosen.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the results screen shows the score once the stand-in has it
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                View board = mQuiz.findViewById(R.id.ly_leaderboard);
                // The board being visible is not enough; the score text must also be filled in
                // before the test reads it.
                return board != null && board.getVisibility() == View.VISIBLE && !text(R.id.txt_iq_question_score).isEmpty();
            }
        }));
    }

    private String text(int id) {
        return ((TextView) mQuiz.findViewById(id)).getText().toString();
    }

    /** The leaderboard's rows as shown: "rank. name|score". */
    private String row(int position) {
        ListView board = (ListView) mQuiz.findViewById(R.id.lv_leaderboard);
        ListAdapter adapter = board.getAdapter();
        // Returns null past the end instead of failing, so an assertion can report a missing row.
        if (position >= adapter.getCount()) {
            return null;
        }
        // A null convertView makes the adapter build a fresh row, so the row shows its own data
        // and not a recycled view's.
        View row = adapter.getView(position, null, board);
        return ((TextView) row.findViewById(R.id.txt_leaderboard_name)).getText() + "|"
                + ((TextView) row.findViewById(R.id.txt_leaderboard_score)).getText();
    }

    @Test
    public void a_phoneNumberIsRequiredToPlay() throws Exception {
        openQuiz("fan@example.com", "touchdown1");
        ((CheckBox) mQuiz.findViewById(R.id.cb_iq_agree)).setChecked(true);
        mQuiz.findViewById(R.id.btn_iq_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());
        // The quiz must still be on the phone screen, not on a question.
        assertTrue(mQuiz.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CowboysIQPhoneFragment);
    }

    @Test
    public void b_loggedInFanTakesTheQuizAndSeesScoreAndLeaderboard() throws Exception {
        openQuiz("fan@example.com", "touchdown1");
        // each right answer scores the points left on its timer: 1000, counting down a point a
        // millisecond after a one-second start
        takeQuiz(1200);
        int score = Integer.parseInt(text(R.id.txt_iq_question_score));
        // With 1200 ms per question each answer is worth about 1000 - (1200 - 1000) = 800, so
        // three give about 2400; the strict upper bound means a little more time passes per
        // question than the 1200 ms waited, and the lower bound allows up to 20 points of drift
        // each.
        assertTrue(String.valueOf(score), score > 3 * 780 && score < 3 * 800);
        assertEquals("Pat Fan", text(R.id.txt_iq_username));
        // This fan plays first in the run, so the score must sit at rank 1.
        assertEquals("1. Pat Fan|" + score, row(0));
        // The phone number typed in takeQuiz must be kept application-wide, not only in the quiz
        // screen.
        assertEquals("5550123", AttStadiumApplication.getInstance().getPhoneNumber());
    }

    @Test
    public void c_slowerNewProfileIsStoredAndRanksBelow() throws Exception {
        openQuizAsNewProfile("Dana", "Newcomer", "dana@example.com");
        // 1500 ms per question gives about 1000 - 500 = 500 points each, roughly 1500 in all,
        // which is below test b's score.
        takeQuiz(1500);
        int score = Integer.parseInt(text(R.id.txt_iq_question_score));
        assertTrue(String.valueOf(score), score > 3 * 480 && score < 3 * 500);
        // Only the rank and name are checked, because test b's exact score is not known here.
        assertTrue(row(0), row(0).startsWith("1. Pat Fan|"));
        assertEquals("2. Dana Newcomer|" + score, row(1));
    }

    @Test
    public void d_aQuestionIsAnsweredAfterTheScreenIsRebuilt() throws Exception {
        // Uses a third account so this run's answer does not touch the two rows checked in tests b
        // and c.
        openQuiz("rookie@example.com", "fieldgoal2");
        ((EditText) mQuiz.findViewById(R.id.edt_iq_phone)).setText("5550456");
        ((CheckBox) mQuiz.findViewById(R.id.cb_iq_agree)).setChecked(true);
        mQuiz.findViewById(R.id.btn_iq_start).performClick();
        // The wait runs the first question's timer partway before the activity is rebuilt.
        TestHost.runFor(1200);
        // the device turns mid-quiz
        mQuiz = mQuizController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the rebuild, so this is the question the rebuilt screen restored.
        String first = text(R.id.txt_iq_question);
        RadioGroup answers = (RadioGroup) mQuiz.findViewById(R.id.rg_answers);
        int c = 0;
        // Finds the first RadioButton in the group; whether the answer is right does not matter
        // here.
        while (!(answers.getChildAt(c) instanceof RadioButton)) {
            c++;
        }
        answers.getChildAt(c).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering on the rebuilt screen must move the quiz on to a new question.
        assertTrue(first, !first.equals(text(R.id.txt_iq_question)));
    }
}
