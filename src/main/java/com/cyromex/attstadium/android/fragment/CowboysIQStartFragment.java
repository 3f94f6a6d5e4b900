/*
 * Picks the quiz entry screen from a type argument: start, not done yet, or ended. The start type
 * fetches the current event. It reuses the cached event when the content ids match, keeping its
 * question set; otherwise it trims the list to 10 random questions or shuffles it. It then checks
 * participation and routes to results, the continue screen, the closed screen, or the start prompt
 * with rules, caching the event first. Button clicks give mEventResponse to the host's onStartIQ
 * or onResumeIQ, and onAttach requires the host to implement CowboysIQStartListenener.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.activity.CowboysIQActivity;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.models.ParticipationResponse;
import com.cyromex.attstadium.android.io.api.models.Question;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CowboysIQStartFragment extends BlurFragment {

  /**
   * Type codes passed through newInstance. An unknown value, including the default 0, matches no
   * case and leaves the layout as inflated.
   */
  public static final int TYPE_START = 1;

  public static final int TYPE_NOT_DONE = 2;

  public static final int TYPE_ENDED = 3;

  private static final String ARGS_TYPE = "iq_type";

  private int mType;

  private Button mActionButton;

  private TextView mTitle;

  private TextView mSubtitle;

  private CowboysIQStartListenener mCallback;

  private ProgressBar mProgress;

  private View mStartIQView;

  private TextView mIQRules;

  /**
   * The event handed to the host on start or resume; setupStartScreen sets it to either the fresh
   * response or the matching cached one.
   */
  private EventResponse mEventResponse;

  private View mRulesView;

  /**
   * The %s takes the question count, capped at 10 where it is formatted.
   */
  private String mRulesFormat = "- 10 seconds to answer a question\n- 1000 points available on each\n- %s questions\n- Time = points (speed matters)\n- High Score Wins";

  public static CowboysIQStartFragment newInstance(int type) {
    CowboysIQStartFragment fragment = new CowboysIQStartFragment();
    Bundle args = new Bundle();
    args.putInt(ARGS_TYPE, type);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mType = getArguments().getInt(ARGS_TYPE, 0);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_cowboys_iq_start, container, false);
    mStartIQView = view.findViewById(R.id.ly_iq_start);
    mProgress = (ProgressBar) view.findViewById(R.id.pb_iq_start);
    mTitle = (TextView) view.findViewById(R.id.txt_iq_message_title);
    mSubtitle = (TextView) view.findViewById(R.id.txt_iq_message_subtitle);
    mActionButton = (Button) view.findViewById(R.id.btn_iq_start);
    mRulesView = view.findViewById(R.id.ly_iq_rules);
    mIQRules = (TextView) mRulesView.findViewById(R.id.txt_iq_rules);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    switch (mType) {
      case TYPE_START:
        setupStartScreen();
        break;
      case TYPE_NOT_DONE:
        setupNotDoneScreen();
        break;
      case TYPE_ENDED:
        setupEndedScreen();
        break;
    }
  }

  private void setupThanksView() {

  }

  /**
   * Closed state: message only, with the action button hidden and no listener set.
   */
  private void setupEndedScreen() {
    mStartIQView.setVisibility(View.VISIBLE);
    mProgress.setVisibility(View.GONE);
    mTitle.setText("SORRY, THE QUIZ \nIS NOW CLOSED");
    mSubtitle.setText("Try again next time!");
    mActionButton.setVisibility(View.GONE);
  }

  private void setupNotDoneScreen() {
    mStartIQView.setVisibility(View.VISIBLE);
    mProgress.setVisibility(View.GONE);
    mTitle.setText("NOT DONE YET?");
    mSubtitle.setText("Jump back in and finish the quiz \n before is too late!");
    mActionButton.setVisibility(View.VISIBLE);
    mActionButton.setText("Continue");
    mActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes whatever mEventResponse holds at click time; only setupStartScreen assigns it.
        mCallback.onResumeIQ(mEventResponse);
      }
    });
  }

  private void setupStartScreen() {
    AttStadiumApplication.getInstance().getCowboysIQApi().getEvents(
        new Callback<EventResponse>() {
          @Override
          public void success(final EventResponse eventResponse, Response response) {
            // Stored first, then replaced below when a cached event with the same content id
            // exists.
            mEventResponse = eventResponse;
            boolean shouldShuffle = true;
            // A successful response without a quiz payload means no quiz is running, so the host
            // is sent to results.
            if (eventResponse != null && eventResponse.isSuccess()
                && eventResponse.getPayLoad().getIQPayload() == null
                && mCallback != null) {
              mCallback.onShowResults();
            } else if (eventResponse != null && eventResponse.isSuccess()) {
              // Reusing the cached event keeps its question list and progress flags, and skipping
              // the shuffle keeps the question order stable when the user comes back.
              if (AttStadiumApplication.getInstance().getIQEvent() != null &&
                  AttStadiumApplication.getInstance().getIQEvent().getPayLoad() != null &&
                  AttStadiumApplication.getInstance().getIQEvent().getPayLoad().getIQPayload() != null &&
                  AttStadiumApplication.getInstance().getIQEvent().getPayLoad().getIQPayload().getContentId()
                      .equals(eventResponse.getPayLoad().getIQPayload().getContentId())) {
                mEventResponse = AttStadiumApplication.getInstance().getIQEvent();
                shouldShuffle = false;
              }
              if (shouldShuffle) {
                // For example, 15 questions become 10 picked at random, while 10 or fewer are only
                // shuffled in place. Either way this changes the fresh response, which is
                // mEventResponse here.
                if (eventResponse.getPayLoad().getIQPayload().getQuestions().size() > 10) {
                  eventResponse.getPayLoad().getIQPayload().setQuestions(pickNRandom(eventResponse.getPayLoad().getIQPayload().getQuestions(), 10));
                } else {
                  Collections.shuffle(eventResponse.getPayLoad().getIQPayload().getQuestions());
                }
              }
              // The content id checked is the same in both cases, because a cached event is only
              // used when its id matches.
              AttStadiumApplication.getInstance().getCowboysIQApi().checkParticipation(
                  mEventResponse.getPayLoad().getIQPayload().getContentId(),
                  String.valueOf(AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUserId()),
                  new Callback<ParticipationResponse>() {
                    @Override
                    public void success(ParticipationResponse participationResponse, Response response) {
                      if (participationResponse.isSuccess()) {
                        // The user has already taken part on the server, so results are shown
                        // instead of the quiz.
                        mCallback.onShowResults();
                      } else {
                        // The started and completed flags come from mEventResponse, so a cached
                        // event started but not finished leads to the continue screen.
                        if (mEventResponse.getPayLoad().getIQPayload().isStarted() &&
                            !mEventResponse.getPayLoad().getIQPayload().isCompleted()) {
                          setupNotDoneScreen();
                        } else if (eventResponse.isSuccess() && !eventResponse.getPayLoad().getIQPayload().isActive()) {
                          setupEndedScreen();
                          ((CowboysIQActivity) getActivity()).mForceDismiss = true;
                        } else if (mEventResponse.getPayLoad().getIQPayload().isStarted() && mCallback != null) {
                          mCallback.onShowResults();
                        } else {
                          // A new attempt is timestamped and cached before the prompt appears, so
                          // re-entering finds it through the content id match above.
                          mEventResponse.setDateMilis(System.currentTimeMillis());
                          AttStadiumApplication.getInstance().cacheIQEvent(mEventResponse);
                          mTitle.setText("ARE YOU A TRUE \nCOWBOYS FAN?");
                          mSubtitle.setText("Test your Cowboys IQ");
                          mStartIQView.setVisibility(View.VISIBLE);
                          mActionButton.setVisibility(View.VISIBLE);
                          mRulesView.setVisibility(View.VISIBLE);
                          final int questions = eventResponse.getPayLoad().getIQPayload().getQuestions().size();
                          // For example, 7 questions give "7 questions" and 15 give "10", the same
                          // cap pickNRandom applies.
                          mIQRules.setText(String.format(mRulesFormat, String.valueOf(questions > 10 ? 10 : questions)));
                          mProgress.setVisibility(View.GONE);
                          mActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                              // The click is ignored while no event is held.
                              if (mEventResponse != null) {
                                mCallback.onStartIQ(mEventResponse);
                              }
                            }
                          });
                        }
                      }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                      // The toast is shown only while the fragment is still attached, because the
                      // callback can arrive after detach.
                      if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
                      }
                      retrofitError.printStackTrace();
                    }
                  }
              );
            }
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            if (getActivity() != null) {
              Toast.makeText(getActivity(), "Error!", Toast.LENGTH_SHORT).show();
            }
            retrofitError.printStackTrace();
          }
        }
    );
  }

  /**
   * Shuffles a LinkedList copy so the caller's list keeps its order, and returns a subList view of
   * the first n. n must not exceed the list size, or subList throws IndexOutOfBoundsException.
   */
  public static List<Question> pickNRandom(List<Question> list, int n) {
    List<Question> copy = new LinkedList<>(list);
    Collections.shuffle(copy);
    return copy.subList(0, n);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the listener fails here at attach time.
      mCallback = (CowboysIQStartListenener) activity;
    } catch (Exception e) {
      throw new RuntimeException("Activity must implement CowboysListener");
    }
  }

  public interface CowboysIQStartListenener {

    public void onStartIQ(EventResponse eventResponse);

    public void onResumeIQ(EventResponse eventResponse);

    public void onShowResults();
  }
}
