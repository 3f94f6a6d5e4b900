/*
 * onCreate keeps only the unanswered questions from the payload, onViewCreated shows the first of
 * them, and each later call to showNextQuestion moves one step further. The position is kept in
 * mCurrentQuestion, which starts at -1 so that the first increment lands on index 0. When there
 * are no unanswered questions, onSubmit is called as soon as the view is created.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.api.models.Payload;
import com.cyromex.attstadium.android.io.api.models.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the quiz: shows the questions not yet answered one at a time, each in a
 * CowboysIQQuestionFragment with its countdown started, and asks the host to submit after the last.
 */
public class CowboysIQFragment extends Fragment {

  /**
   * Key of the Payload parcelable in the arguments bundle.
   */
  private static final String ARGS_PAYLOAD = "payload";

  private List<Question> mQuestions;

  /**
   * Index into mQuestions of the question on screen; it is not saved in the instance state, so a
   * recreated fragment starts again at -1.
   */
  private int mCurrentQuestion = -1;

  private CowboysIQListener mCallback;

  public static CowboysIQFragment newInstance(Payload payload) {
    CowboysIQFragment fragment = new CowboysIQFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARGS_PAYLOAD, payload);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments is non-null only when the fragment was built by newInstance, and the payload
    // must carry a question list.
    Payload payload = getArguments().getParcelable(ARGS_PAYLOAD);
    mQuestions = new ArrayList<>();
    for (Question q : payload.getQuestions()) {
      // Answered questions are dropped, so indices into mQuestions differ from indices into the
      // payload's list.
      if (!q.isAnswered()) {
        mQuestions.add(q);
      }
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that doesn't implement the interface throws ClassCastException here, which is
      // rethrown as a RuntimeException with a message.
      mCallback = (CowboysIQListener) activity;
    } catch (Exception e) {
      throw new RuntimeException("Activity must implement CowboysListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The container layout gives the child fragment manager a fragment_container to hold each
    // question fragment.
    return inflater.inflate(R.layout.activity_fragment_container, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    showNextQuestion();
  }

  /**
   * Moves to the next question; after the last one the quiz is submitted.
   */
  public void showNextQuestion() {
    mCurrentQuestion++;
    // With 3 unanswered questions, the calls show indices 0, 1 and 2, and the fourth call, at
    // index 3, submits instead. Because the index only grows, any further call submits again.
    if (mCurrentQuestion >= mQuestions.size()) {
      mCallback.onSubmit();
      return;
    }
    CowboysIQQuestionFragment questionFragment = CowboysIQQuestionFragment.newInstance(mQuestions.get(mCurrentQuestion));
    // replace swaps out the previous question's fragment; commit runs asynchronously, so the new
    // fragment is not yet attached when the next line runs.
    getChildFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, questionFragment)
        .commit();
    questionFragment.startTimer();
  }

  /**
   * Implemented by the host activity; onAttach fails otherwise.
   */
  public interface CowboysIQListener {

    void onSubmit();

    void onQuestionAnswered(String questionBody, String answer, String correctAnswer, int score);
  }
}
