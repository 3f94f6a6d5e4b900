/*
 * Builds the answer list from the IQ event cached on the application object and hands its
 * questions to AnswersAdapter.
 */
package com.cyromex.attstadium.android.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.fragment.adapter.AnswersAdapter;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.models.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions of the cached quiz with the user's and the correct answers.
 */
public class CowboysIQAnswersFragment extends ListFragment {

  public static CowboysIQAnswersFragment newInstance() {
    return new CowboysIQAnswersFragment();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Starts empty, so a missing event, payload or IQ payload gives an empty list instead of a
    // crash.
    List<Question> questions = new ArrayList<>();
    EventResponse event = AttStadiumApplication.getInstance().getIQEvent();
    if (event != null && event.getPayLoad() != null && event.getPayLoad().getIQPayload() != null) {
      questions = event.getPayLoad().getIQPayload().getQuestions();
    }
    // getActivity is non-null here because the fragment is attached by the time onActivityCreated
    // runs.
    setListAdapter(new AnswersAdapter(getActivity(), questions));
  }
}
