package com.cyromex.attstadium.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.service.fanzone.models.Poll;
import com.cyromex.attstadium.android.widget.TypefaceRadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Question Fragment for the Poll Card Layout. The Quiz mode for the poll has a slightly different
 * transition that shows whether the user has selected the correct answer.
 */
public class FanZonePollQuestionFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String ARG_POLL = "arg_poll";
    /**
     * A null existing answer means the user has not answered this poll yet.
     */
    private static final String ARG_EXISTING_ANSWER = "arg_answer";

    private TextView mQuestionTextView;
    private RadioGroup mAnswersContainer;
    private Button mSubmitButton;
    private FanZonePollCallback mFanzoneCallback;

    /**
     * Callback interface for callbacks related to the Poll functionality.
     */
    public interface FanZonePollCallback {
        void onPollAnswered(String answerId);
        void onPollAnimationCompleted();
    }

    public static FanZonePollQuestionFragment newInstance(Poll poll, String userAnswered) {
        FanZonePollQuestionFragment fragment = new FanZonePollQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_POLL, poll);
        args.putString(ARG_EXISTING_ANSWER, userAnswered);
        fragment.setArguments(args);
        return fragment;
    }

    public FanZonePollQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poll_question, null);
        mQuestionTextView = (TextView) view.findViewById(R.id.tv_question);
        mAnswersContainer = (RadioGroup) view.findViewById(R.id.container_answers);
        mSubmitButton = (Button) view.findViewById(R.id.btn_submit);
        mSubmitButton.setOnClickListener(this);
        mAnswersContainer.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Poll poll = getArguments().getParcelable(ARG_POLL);

        mQuestionTextView.setText(poll.getQuestionBody());
        HashMap<String, String> answers = poll.getAnswers();
        Set<String> keys = answers.keySet();
        int id = 0;
        // Each answer key goes into the button's tag, and later lookups use that tag. Display
        // order follows the HashMap's key order, which is not fixed.
        for (String key : keys) {
            TypefaceRadioButton answer = new TypefaceRadioButton(view.getContext());
            String text = answers.get(key);
            answer.setText(text);
            answer.setTag(key);

            // IDs run 0..n-1 and must stay non-negative, because check(-1) is used to clear the
            // selection.
            answer.setId(id);
            id++;

            RadioGroup.LayoutParams layoutParams
                    = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);

            mAnswersContainer.addView(answer, layoutParams);

            // Add separator after all answers except last
            if (id < keys.size()) {
                View divider = new View(view.getContext());
                divider.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.drawer_list_divider));

                LinearLayout.LayoutParams layoutParams1
                        = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

                mAnswersContainer.addView(divider, layoutParams1);
            }
        }

        // If the user has already answered the question, then we make it clear that they cannot
        // change their answer...
        Bundle arguments = getArguments();
        String answered = arguments.getString(ARG_EXISTING_ANSWER, null);
        // An answered poll shows the answered button state. Otherwise the button stays disabled
        // until onCheckedChanged enables it.
        if (answered != null) {
            disableSubmitButton();
        } else {
            mSubmitButton.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mFanzoneCallback = (FanZonePollCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FanZoneCallback");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, and each run resets the alphas to 0 first.
        entryAnimation();
    }

    /**
     * Animates the incoming poll questions / answers sequentially.
     */
    private void entryAnimation() {
        // Builds up the animators for each View that appears
        List<ObjectAnimator> animators = new ArrayList<>();
        Interpolator interpolator = new AccelerateInterpolator();
        long animationTime = 500;
        long animationDelay = 300;
        long animationDelayDelta = 100;
        mQuestionTextView.setAlpha(0.0f);
        final ObjectAnimator questionAlpha = ObjectAnimator.ofFloat(mQuestionTextView, "alpha",
                0.0f, 1);
        questionAlpha.setInterpolator(interpolator);
        questionAlpha.setDuration(animationTime);
        questionAlpha.setStartDelay(animationDelay);
        animators.add(questionAlpha);
        // Worked timing: the question fades in at 300 ms and the first child at 600 ms. Each child
        // adds 100 ms, then the submit button adds 300 ms more. Three answers plus two dividers
        // put the submit fade at 1400 ms.
        animationDelay = animationDelay + (3 * animationDelayDelta);

        int count = mAnswersContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Dividers are children too, so they fade in and take their own place in the stagger.
            final View view = mAnswersContainer.getChildAt(i);
            view.setAlpha(0.0f);
            final ObjectAnimator answerAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1);
            answerAlpha.setInterpolator(interpolator);
            answerAlpha.setDuration(animationTime);
            answerAlpha.setStartDelay(animationDelay);
            animators.add(answerAlpha);
            animationDelay = animationDelay + animationDelayDelta;
        }

        animationDelay = animationDelay + (3 * animationDelayDelta);

        mSubmitButton.setAlpha(0.0f);
        final ObjectAnimator submitAlpha = ObjectAnimator.ofFloat(mSubmitButton, "alpha", 0.0f,
                1);
        submitAlpha.setInterpolator(interpolator);
        submitAlpha.setDuration(animationTime);
        submitAlpha.setStartDelay(animationDelay);
        submitAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A stored answer is replayed only after the submit button has faded in, so its
                // result transition follows the entry animation.
                checkIfUserHasExistingAnswer();
            }
        });
        animators.add(submitAlpha);

        // Initialize the animation
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator[] animatorArray = animators.toArray(new ObjectAnimator[animators.size()]);
        set.playTogether(animatorArray);
        set.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitAnswer();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Once the answered state is shown, later checks must not re-enable the button.
        if (!mSubmitButton.isSelected()) {
            mSubmitButton.setEnabled(true);
        }
    }

    /**
     * Check to see if the user has already answered a question. If they have, make sure to auto-
     * select their answer, and also disable the selection view.
     */
    private void checkIfUserHasExistingAnswer() {
        String answer = getArguments().getString(ARG_EXISTING_ANSWER, null);
        if (answer != null) {
            View answerItem = mAnswersContainer.findViewWithTag(answer);
            // If the stored key matches no option, nothing is checked and no transition runs.
            if (answerItem != null) {
                mAnswersContainer.check(answerItem.getId());
                submitAnswer();
            }
        }
    }

    /**
     * Check the currently selected answer. Based on the poll type, initiates a different animation
     * that signifies the user has either chosen the correct answer or not.
     */
    private void submitAnswer() {
        // Requires a checked button, because findViewById(-1) returns null. The submit button is
        // enabled only after a check, and the replay path checks an answer first.
        int id = mAnswersContainer.getCheckedRadioButtonId();
        String key = (String) mAnswersContainer.findViewById(id).getTag();
        Poll poll = getArguments().getParcelable(ARG_POLL);

        if (poll.isQuiz()) {
            doQuizSubmitTransition(key, poll.getCorrectAnswer());
        } else {
            doPollSubmitTransition(key);
        }

        try {
            // Ensure that if the user already answered the poll, this doesn't get called again
            String existingAnswer = getArguments().getString(ARG_EXISTING_ANSWER, null);
            // Replaying a stored answer must not report it to the host again.
            if (existingAnswer == null) {
                mFanzoneCallback.onPollAnswered(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The selected answer feedback when a user completes a regular poll. Regardless of correct or
     * wrong, we should highlight the choice the user made.
     *
     * @param answeredTag string tag key
     */
    private void doPollSubmitTransition(String answeredTag) {
        disableSubmitButton();
        // Loop through each view - perform the appropriate transition
        int childCount = mAnswersContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mAnswersContainer.getChildAt(i);
            // Loop through the list of all children. If this child was the one selected...then
            // make sure it is highlighted. Otherwise disable it.
            if (!answeredTag.equalsIgnoreCase((String) child.getTag())) {
                child.setEnabled(false);
            }
        }

        transitionToEndState();
    }

    /**
     * When a Quiz is answered by the user, we check the correct answer and mark both the
     * correct answer and the answer the user chose as activated.
     *
     * @param answeredTag string
     * @param correctTag string
     */
    private void doQuizSubmitTransition(String answeredTag, String correctTag) {
        // Loop through each view - perform the appropriate transition
        int childCount = mAnswersContainer.getChildCount();
        disableSubmitButton();
        // Clears the user's check so only the correct answer ends up checked. The user's choice
        // stays marked through the activated state.
        mAnswersContainer.check(-1);
        for (int i = 0; i < childCount; i++) {
            View child = mAnswersContainer.getChildAt(i);
            child.setEnabled(false);

            // correctTag must be non-null for quizzes. If it matches no option, nothing ends up
            // checked.
            if (correctTag.equalsIgnoreCase((String) child.getTag())) {
                mAnswersContainer.check(child.getId());
            }

            // Activate the answer the user chose and the correct answer
            if (answeredTag.equalsIgnoreCase((String) child.getTag()) ||
                    correctTag.equalsIgnoreCase((String) child.getTag())) {
                child.setActivated(true);
            }
        }

        transitionToEndState();
    }

    private void disableSubmitButton() {
        mSubmitButton.setEnabled(false);
        // Selected plus the answered text tells "already answered" apart from "nothing chosen
        // yet", which is only disabled.
        mSubmitButton.setSelected(true);
        mSubmitButton.setText(R.string.poll_answered_button);
    }

    /**
     * After a Poll or Quiz animation, the submit button is slide down and off-screen. This
     * animation then communicates to the containing activity that the animation has finished and
     * the next screen should be shown
     */
    private void transitionToEndState() {
        // Animate the submit button off the screen and inform the container when the animation
        // has completed
        ObjectAnimator translateY = ObjectAnimator.ofFloat(mSubmitButton, "translationY",
                mSubmitButton.getHeight());
        translateY.setInterpolator(new AccelerateInterpolator());
        // 1000 ms delay, 400 ms slide, then 600 ms more below, so the host hears back about 2000
        // ms after submission.
        translateY.setDuration(400);
        translateY.setStartDelay(1000);
        translateY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                // A Handler with no looper argument binds to the current thread. Animator end
                // callbacks arrive on the UI thread, so the callback runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mFanzoneCallback.onPollAnimationCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 600);
            }
        });
        translateY.start();
    }
}
