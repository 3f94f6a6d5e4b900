package com.cyromex.attstadium.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.CowboysIQActivity;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.models.Payload;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quiz pages through the unanswered questions and submits after the last one. */
@RunWith(RobolectricTestRunner.class)
public class CowboysIQFragmentTest {

    private static final String EVENT = "{\"success\":true,\"payload\":{\"IQ\":{\"contentId\":\"iq1\",\"isActive\":true,"
            + "\"questions\":[{\"questionBody\":\"Q1\",\"answerList\":{\"a\":\"A1\",\"b\":\"B1\"},\"correctAnswer\":\"a\"},"
            + "{\"questionBody\":\"Q2\",\"answerList\":{\"a\":\"A2\",\"b\":\"B2\"},\"correctAnswer\":\"b\"},"
            + "{\"questionBody\":\"Q3\",\"answerList\":{\"a\":\"A3\",\"b\":\"B3\"},\"correctAnswer\":\"b\",\"userAnswer\":\"b\",\"score\":700}]}}}";

    private void answer(CowboysIQActivity activity, String question, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(question, ((TextView) activity.findViewById(R.id.txt_iq_question)).getText().toString());
        RadioGroup answers = (RadioGroup) activity.findViewById(R.id.rg_answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (key.equals(answers.getChildAt(i).getTag())) {
                ((RadioButton) answers.getChildAt(i)).setChecked(true);
                return;
            }
        }
        throw new AssertionError("no answer " + key);
    }

    @Test
    public void answersEachOpenQuestionThenSubmits() {
        CowboysIQActivity activity = Robolectric.buildActivity(CowboysIQActivity.class).setup().get();
        activity.onResumeIQ(new Gson().fromJson(EVENT, EventResponse.class));

        answer(activity, "Q1", "a");
        answer(activity, "Q2", "a");
        shadowOf(Looper.getMainLooper()).idle();

        Payload quiz = AttStadiumApplication.getInstance().getIQEvent().getPayLoad().getIQPayload();
        assertTrue("submitted after the last open question", quiz.isCompleted());
        assertEquals("a", quiz.getQuestions().get(0).getUserAnswer());
        assertTrue(quiz.getQuestions().get(0).getScore() > 0);
        assertEquals("a", quiz.getQuestions().get(1).getUserAnswer());
        assertEquals(0, quiz.getQuestions().get(1).getScore());
        assertEquals(quiz.getQuestions().get(0).getScore() + 700, quiz.getTotalScore());
    }
}
