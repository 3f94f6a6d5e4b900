/*
 * Shows the user's quiz score, name, avatar and a leaderboard, and offers a share action and a
 * results button. onViewCreated fetches the current event. When the response carries a quiz
 * payload, the participation check fills in the score and top users are loaded for that content
 * id; otherwise the fragment falls back to the event cached in the application object. Every score
 * path goes through updateScore, which stores the value that shareScore sends. The host activity
 * must implement ResultsListener, which receives the results button click.
 */
package com.cyromex.attstadium.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.adapter.LeaderboardAdapter;
import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.models.ParticipationResponse;
import com.cyromex.attstadium.android.io.api.models.TopUsersResponse;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CowboysIQResultsFragment extends BlurFragment implements View.OnClickListener {

  private ResultsListener mCallback;

  private TextView mScore;

  private TextView mUsername;

  private ImageView mAvatar;

  private ListView mLeaderboard;

  private Button mResultsButton;

  private ProgressBar mProgressBar;

  private View mLeaderboardLayout;

  private TextView mLeaderboardLabel;

  /**
   * Last score shown; it stays 0 until one of the score paths calls updateScore, and that is the
   * value shared.
   */
  private int mScoreValue;

  public static CowboysIQResultsFragment newInstance() {
    CowboysIQResultsFragment fragment = new CowboysIQResultsFragment();
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Retained across configuration changes, so fields such as mScoreValue survive while the views
    // are rebuilt.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_cowboys_iq_results, container, false);
    mScore = (TextView) view.findViewById(R.id.txt_iq_question_score);
    mUsername = (TextView) view.findViewById(R.id.txt_iq_username);
    mResultsButton = (Button) view.findViewById(R.id.btn_iq_results);
    mAvatar = (ImageView) view.findViewById(R.id.img_iq_avatar);
    mLeaderboard = (ListView) view.findViewById(R.id.lv_leaderboard);
    mProgressBar = (ProgressBar) view.findViewById(R.id.pb_leaderboard);
    mLeaderboardLayout = view.findViewById(R.id.ly_leaderboard);
    mLeaderboardLabel = (TextView) view.findViewById(R.id.txt_leaderboard_lbl);
    mResultsButton.setOnClickListener(this);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadIQEvent();
    User user = AttStadiumApplication.getInstance().getUserManagementApi().getUser();
    // The display name is first and last name joined by one space.
    mUsername.setText(user.getPublicData().getFirstName() + " " + user.getPublicData().getLastName());
    Picasso.with(getActivity())
        .load(user.getPublicData().getProfileImageUrl())
        .into(mAvatar);
  }

  /**
   * Keeps the stored value and the label in step so sharing matches what is displayed.
   */
  void updateScore(int score) {
    this.mScoreValue = score;
    mScore.setText(String.valueOf(score));
  }

  @Override
  public void onClick(View v) {
    mCallback.onSeeResults();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mCallback = (ResultsListener) activity;
    } catch (Exception e) {
      throw new RuntimeException("Activity must implement ResultsListener");
    }
  }

  public interface ResultsListener {

    public void onSeeResults();
  }

  /**
   * Starts two independent requests that may finish in either order; one sets the score and the
   * other the leaderboard.
   */
  private void loadResults(String contentId, int userId) {
    checkParticipation(contentId, userId);
    loadTopUsers(contentId);
  }

  private void loadIQEvent() {
    AttStadiumApplication.getInstance().getCowboysIQApi().getEvents(
        new Callback<EventResponse>() {
          @Override
          public void success(EventResponse eventResponse, Response response) {
            // Needs the success flag, the payload and the quiz payload all present; if any is
            // missing, the cached event is used instead.
            if(eventResponse.isSuccess() && eventResponse.getPayLoad() != null && eventResponse.getPayLoad().getIQPayload() != null) {
              loadResults(eventResponse.getPayLoad().getIQPayload().getContentId(),
                  AttStadiumApplication.getInstance().getUserManagementApi().getUser().getUserId());
              // The results button appears only once the quiz is no longer active.
              if (eventResponse.getPayLoad() != null && eventResponse.getPayLoad().getIQPayload() != null
                  && !eventResponse.getPayLoad().getIQPayload().isActive()) {
                mResultsButton.setVisibility(View.VISIBLE);
              }
            } else {
              CowboysIQResultsFragment.this.loadResultsFromCache();
            }
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            // A network failure only hides the spinner and does not try the cache.
            mProgressBar.setVisibility(View.GONE);
          }
        }
    );
  }

  /**
   * Returns quietly when nothing is cached; otherwise it expects the cached event to carry a
   * payload with a quiz payload.
   */
  private void loadResultsFromCache() {
    EventResponse eventResponse = AttStadiumApplication.getInstance().getIQEvent();
    if (eventResponse == null) {
      return;
    }
    updateScore(eventResponse.getPayLoad().getIQPayload().getTotalScore());
    loadTopUsers(eventResponse.getPayLoad().getIQPayload().getContentId());
    // On the cache path the results button is always shown, whatever the quiz state.
    mResultsButton.setVisibility(View.VISIBLE);
  }

  private void loadTopUsers(String contentId) {
    AttStadiumApplication.getInstance().getCowboysIQApi().
        getTopUsers(contentId, new Callback<TopUsersResponse>() {
          @Override
          public void success(TopUsersResponse topUsersResponse, Response response) {
            if (topUsersResponse.isSuccess()) {
              // Each successful response replaces the adapter with a new one built from its top
              // users list.
              mLeaderboard.setAdapter(new LeaderboardAdapter(getActivity(), topUsersResponse.getTopUsers()));
              mLeaderboardLayout.setVisibility(View.VISIBLE);
              mLeaderboardLabel.setVisibility(View.VISIBLE);
            }
            // The spinner hides after any HTTP success, even when isSuccess is false, and after a
            // network failure.
            mProgressBar.setVisibility(View.GONE);
          }

          @Override
          public void failure(RetrofitError retrofitError) {
            mProgressBar.setVisibility(View.GONE);
          }
        });
  }

  private void checkParticipation(String contentId, int userId) {
    AttStadiumApplication.getInstance().getCowboysIQApi().checkParticipation(
        contentId, String.valueOf(userId), new Callback<ParticipationResponse>() {
          @Override
          public void success(ParticipationResponse participationResponse, Response response) {
            if (participationResponse.isSuccess()) {
              // A successful participation check means the server has this user's total, which
              // becomes the displayed score.
              updateScore(participationResponse.getPayload().getTotalScore());
            } else {
              // If the server has no participation, the cached total is used only when the cached
              // quiz is marked completed; otherwise the results button is hidden.
              if (AttStadiumApplication.getInstance().getIQEvent() != null &&
                  AttStadiumApplication.getInstance().getIQEvent().getPayLoad().getIQPayload().isCompleted()) {
                updateScore(AttStadiumApplication.getInstance().getIQEvent().getPayLoad().getIQPayload().getTotalScore());
              } else {
                mResultsButton.setVisibility(View.GONE);
              }
            }
          }

          // On failure the score stays at its previous value.
          @Override
          public void failure(RetrofitError retrofitError) {
          }
        }
    );
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The inflated menu provides menu_item_share, which onOptionsItemSelected routes to
    // shareScore.
    inflater.inflate(R.menu.fanzone_share_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_item_share:
        shareScore();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  private void shareScore() {
    // Shares the stored score as text in a dialog hosted by this fragment's child fragment
    // manager.
    DialogFragment shareFragment = ShareDialogFragment.newIQInstance(String.valueOf(mScoreValue));
    shareFragment.show(getChildFragmentManager(), "dialog");
  }

}
