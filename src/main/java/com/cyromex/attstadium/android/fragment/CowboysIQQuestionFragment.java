/*
 * Shows one quiz question, passed in as a parcelable argument, as a column of answer buttons with
 * dividers, and runs a score that counts down from 1000 once the host calls startTimer. The
 * arguments are read in onCreate, views are bound in onCreateView and filled in onViewCreated, so
 * startTimer needs the view to exist because each tick writes to the score label. When an answer
 * is checked, the host activity, which onAttach requires to implement the listener, gets the
 * question body, the chosen answer key, the correct answer and whatever score remains at that
 * moment.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.api.models.Question;
import com.cyromex.attstadium.android.widget.TypefaceRadioButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CowboysIQQuestionFragment extends Fragment {

  private Question mQuestion;

  private TextView mQuestionTitle;

  private RadioGroup mAnswersGroup;

  private CowboysIQFragment.CowboysIQListener mCallback;

  /**
   * Starting score. The countdown lowers it by one per tick, and its value at the moment of
   * answering is what gets reported.
   */
  private int totalScore = 1000;

  private TextView mQuestionScore;

  Handler mHandler = new Handler();
  /**
   * Each tick shows the current score, schedules itself again 1 ms later, then decrements, so
   * after a tick the field is one below the number on screen.
   */
  Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      // At zero or below, pending ticks are removed and the field is cleared.
      if (totalScore <= 0) {
        mHandler.removeCallbacks(mRunnable);
        mRunnable = null;
      }
      mQuestionScore.setText(String.valueOf(totalScore));
      mHandler.postDelayed(mRunnable, 1);
      totalScore--;
    }
  };

  /**
   * Number of answers, used to put a divider after every answer but the last.
   */
  private int mAnswersSize;

  /**
   * The question travels under the key "q" so onCreate can read it back from the arguments.
   */
  public static CowboysIQQuestionFragment newInstance(final Question question) {
    CowboysIQQuestionFragment fragment = new CowboysIQQuestionFragment();
    Bundle args = new Bundle();
    args.putParcelable("q", question);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments().containsKey("q")) {
      this.mQuestion = getArguments().getParcelable("q");
      mAnswersSize = mQuestion.getAnswersList().size();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_iq_question, container, false);
    mQuestionTitle = (TextView) view.findViewById(R.id.txt_iq_question);
    mAnswersGroup = (RadioGroup) view.findViewById(R.id.rg_answers);
    mQuestionScore = (TextView) view.findViewById(R.id.txt_iq_question_score);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mQuestionTitle.setText(mQuestion.getBody());
    // Copies the answers into a new map, so removing entries while iterating leaves the question's
    // own map untouched; button order follows HashMap iteration order.
    HashMap<String, String> answersMap = new HashMap<>(mQuestion.getAnswersList());
    Iterator it = answersMap.entrySet().iterator();
    int i = 0;
    while (it.hasNext()) {
      RadioButton answer = new TypefaceRadioButton(view.getContext());
      Map.Entry pair = (Map.Entry) it.next();
      System.out.println(pair.getKey() + " = " + pair.getValue());
      it.remove();
      answer.setText(pair.getValue().toString().toUpperCase());
      // The tag keeps the answer key that the listener reports, and the id is the loop index, so
      // buttons get ids 0 to n-1.
      answer.setTag(pair.getKey().toString());
      answer.setId(i);
      answer.setTextColor(getResources().getColor(R.color.white));
      // A transparent button drawable hides the radio circle, leaving the background drawable to
      // show the state.
      answer.setButtonDrawable(android.R.color.transparent);
      answer.setBackgroundResource(R.drawable.bg_iq_answer);
      answer.setPadding(16, 32, 16, 32);
      answer.setGravity(Gravity.CENTER);
      RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
          RadioGroup.LayoutParams.WRAP_CONTENT);
      mAnswersGroup.addView(answer, layoutParams);
      // For example, with 4 answers i runs 0 to 3 and a divider follows i = 0, 1 and 2, which
      // gives 3 dividers. Dividers are plain child views, so lookups go by id, not by child index.
      if (i < mAnswersSize - 1) {
        Log.d("CowboysQuestion", "Added divider: " + pair.getValue().toString());
        View divider = new View(view.getContext());
        divider.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mAnswersGroup.addView(divider, layoutParams1);
      }
      i++;
    }

    mAnswersGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked id is the loop index given above, which finds the button and its answer key.
        int id = mAnswersGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) mAnswersGroup.findViewById(id);
        String answer = (String) radioButton.getTag();
        // A faster answer reports a higher remaining score because the countdown keeps running
        // until this point.
        mCallback.onQuestionAnswered(mQuestion.getBody(), answer, mQuestion.getCorrectAnswer(), totalScore);
      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the listener fails here at attach time rather than at the
      // first answer.
      mCallback = (CowboysIQFragment.CowboysIQListener) activity;
    } catch (Exception e) {
      throw new RuntimeException("Activity must implement CowboysListener");
    }
  }

  public void startTimer() {
    // The first tick comes 1000 ms after this call and every later one 1 ms apart.
    mHandler.postDelayed(mRunnable, 1000);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes queued ticks so the runnable stops touching the views after the fragment is
    // destroyed.
    mHandler.removeCallbacks(mRunnable);
  }
}
