/*
 * Logs into the fan zone with the device marked as in the stadium and opens the quiz. The fan
 * enters a phone number and agreement, answers the first question correctly and leaves, then
 * reopens the quiz and answers the second question correctly and the third wrongly. The assertions
 * read the quiz payload held by AttStadiumApplication's IQ event: after the last answer it must be
 * completed, each answered question keeps its user answer and score, and the total equals the sum
 * of the first and second questions' scores. Both visits go through openQuiz, and answer idles the
 * main looper before checking which question is shown.
 */
package com.cyromex.attstadium.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.TestHost;
import com.cyromex.attstadium.android.activity.CowboysIQActivity;
import com.cyromex.attstadium.android.activity.FanZoneActivity;
import com.cyromex.attstadium.android.activity.MainActivity;
import com.cyromex.attstadium.android.io.api.models.Payload;
import com.cyromex.attstadium.android.io.api.models.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * The quiz, left after its first answer and continued from the fan zone, pages through the unanswered
 * questions and submits after the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class CowboysIQFragmentTest {

    @Before
    public void setUp() {
        TestHost.fanZoneService();
        // the device stands in the stadium
        TestHost.inStadium();
    }

    /** MainActivity → drawer → fan zone, logged in with the password. */
    private static FanZoneActivity openFanZoneLoggedIn(String email, String password) throws Exception {
        FanZoneActivity fanZone = (FanZoneActivity) TestHost.drawer(R.string.item_fanzone_account);
        TestHost.logIn(fanZone, email, password);
        return fanZone;
    }

    /** Taps the fan zone's polls/quizzes button until the quiz opens (once today's events make it a gameday) and shows its button. */
    private static CowboysIQActivity openQuiz(final FanZoneActivity fanZone) throws Exception {
        // The array slot lets the anonymous condition store the built activity; the button is
        // tapped again on each poll until a started intent names CowboysIQActivity, and other
        // started intents are discarded.
        final CowboysIQActivity[] quiz = new CowboysIQActivity[1];
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                if (quiz[0] == null) {
                    fanZone.findViewById(R.id.btn_polls_quizes).performClick();
                    Intent next = shadowOf(fanZone).getNextStartedActivity();
                    if (next != null && next.getComponent().getClassName().equals(CowboysIQActivity.class.getName())) {
                        quiz[0] = Robolectric.buildActivity(CowboysIQActivity.class, next).setup().get();
                    }
                }
                return quiz[0] != null;
            }
        }));
        // The built quiz may not show its start button yet, so a second wait holds until that view
        // exists and is visible.
        assertTrue(TestHost.runUntil(new TestHost.Condition() {
            @Override
            public boolean holds() {
                View start = quiz[0].findViewById(R.id.btn_iq_start);
                return start != null && start.getVisibility() == View.VISIBLE;
            }
        }));
        return quiz[0];
    }

    private void answer(CowboysIQActivity activity, String question, String key) {
        // Idling the main looper first runs the queued UI work, so the shown question is the one
        // expected after the previous answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(question, ((TextView) activity.findViewById(R.id.txt_iq_question)).getText().toString());
        RadioGroup answers = (RadioGroup) activity.findViewById(R.id.rg_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            // Answer buttons are matched by view tag against the answer key, not by position or
            // text; a key with no matching button fails the test.
            if (key.equals(answers.getChildAt(i).getTag())) {
                ((RadioButton) answers.getChildAt(i)).setChecked(true);
                return;
            }
        }
        throw new AssertionError("no answer " + key);
    }

    private static Payload quiz() {
        // The payload is read from the application on each call, so values checked after the
        // submit reflect what the app holds at that moment.
        return AttStadiumApplication.getInstance().getIQEvent().getPayLoad().getIQPayload();
    }

    @Test
    public void answersEachOpenQuestionThenSubmits() throws Exception {
        FanZoneActivity fanZone = openFanZoneLoggedIn("fan@example.com", "touchdown1");
        CowboysIQActivity activity = openQuiz(fanZone);
        // Start is pressed once before the phone number and agreement are filled and once after;
        // questions are answered only after the second press.
        activity.findViewById(R.id.btn_iq_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edt_iq_phone)).setText("5550123");
        ((CheckBox) activity.findViewById(R.id.cb_iq_agree)).setChecked(true);
        activity.findViewById(R.id.btn_iq_start).performClick();
        // the fan answers the first question right, then leaves the quiz
        Question first = quiz().getQuestions().get(0);
        answer(activity, first.getBody(), first.getCorrectAnswer());
        // Back asks for confirmation, and the positive button accepts leaving; after idling, the
        // activity must be finishing.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The first question's score is read after leaving, so it holds what the app recorded for
        // the correct first answer.
        int firstScore = quiz().getQuestions().get(0).getScore();

        // back in the fan zone, the quiz offers to continue with the open questions
        activity = openQuiz(fanZone);
        activity.findViewById(R.id.btn_iq_start).performClick();
        Question second = quiz().getQuestions().get(1);
        Question third = quiz().getQuestions().get(2);
        // Picks a key that is surely wrong: b when the correct key is a, otherwise a; so with
        // correct key c, the wrong answer is a.
        String wrong = third.getCorrectAnswer().equals("a") ? "b" : "a";
        answer(activity, second.getBody(), second.getCorrectAnswer());
        answer(activity, third.getBody(), wrong);
        // Idling lets the submit that follows the last open question run before the payload is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Payload quiz = quiz();
        assertTrue("submitted after the last open question", quiz.isCompleted());
        assertEquals(second.getCorrectAnswer(), quiz.getQuestions().get(1).getUserAnswer());
        assertTrue(quiz.getQuestions().get(1).getScore() > 0);
        assertEquals(wrong, quiz.getQuestions().get(2).getUserAnswer());
        assertEquals(0, quiz.getQuestions().get(2).getScore());
        // Only the correct answers count toward the total: the second question's score plus the
        // first, since the wrong third scored 0.
        assertEquals(quiz.getQuestions().get(1).getScore() + firstScore, quiz.getTotalScore());
    }
}
