/*
 * Shows one poll question, taken from the start intent along with any earlier answer, and swaps to
 * a finish fragment once the answer animation completes. While the activity exists it stays bound
 * to FanZoneService: on connect it clears this poll's notification, and answers are sent through
 * the service and recorded in its poll state manager. Time on screen is logged as a timed
 * analytics event between onStart and onStop.
 */
package com.cyromex.attstadium.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;

import com.cyromex.attstadium.android.AttStadiumApplication;
import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.fragment.FanZonePollFinishFragment;
import com.cyromex.attstadium.android.fragment.FanZonePollQuestionFragment;
import com.cyromex.attstadium.android.service.fanzone.FanZoneService;
import com.cyromex.attstadium.android.service.fanzone.models.Poll;
import com.cyromex.attstadium.android.service.fanzone.models.PollResponse;
import com.dorvofen.analytics.PwAnalyticsModule;

public class FanZonePollsQuizzesActivity extends BaseActivity implements FanZonePollQuestionFragment.FanZonePollCallback {

    private static final String EXTRA_POLL = "poll";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_USER_ANSWER = "user_answer";

    private FanZoneService mService = null;

    /**
     * mService is set only while bound; since the connection arrives asynchronously, callbacks
     * check it for null because a poll may be answered before it connects.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FanZoneService.FanzoneServiceBinder binder = (FanZoneService.FanzoneServiceBinder) service;
            mService = binder.getService();
            mService.removeNotification(getPoll());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

    };

    public static Intent getStartIntent(Context context, Poll poll, String userId, String userAnswer) {
        Intent intent = new Intent(context, FanZonePollsQuizzesActivity.class);
        intent.putExtra(EXTRA_POLL, poll);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_USER_ANSWER, userAnswer);

        return intent;
    }

    @Override
    public void onStart() {
        super.onStart();
        PwAnalyticsModule.startTimedEvent(this, getString(R.string.analytics_timed_cowboys_iq));
    }

    @Override
    public void onStop() {
        super.onStop();
        PwAnalyticsModule.endTimedEvent(this, getString(R.string.analytics_timed_cowboys_iq));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_question);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FanZonePollQuestionFragment fragment = FanZonePollQuestionFragment.newInstance(getPoll(), getUserAnswer());
        transaction.replace(R.id.fragment_container, fragment);
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        transaction.commit();

        Intent fanzoneServiceIntent = new Intent(this, FanZoneService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the matching unbindService
        // call is in onDestroy.
        bindService(fanzoneServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

    }

    private Poll getPoll() {
        // Reads the poll from the intent on every call; getExtras is non-null when the activity
        // was started through getStartIntent.
        return (Poll) getIntent().getExtras().getParcelable(EXTRA_POLL);
    }

    private String getUserIdExtra() {
        // Falls back to the literal "user_id" when the extra is absent.
        return getIntent().getExtras().getString(EXTRA_USER_ID, "user_id");
    }

    private String getUserAnswer() {
        // Null when the start intent carried no earlier answer; the value is handed to the
        // question fragment unchanged.
        return getIntent().getExtras().getString(EXTRA_USER_ANSWER, null);
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy pairs with the bind made in onCreate.
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public void onPollAnswered(String answerKey) {
        // If the service has not connected yet, the answer is neither sent nor recorded, but the
        // submit sound still plays.
        if (mService != null) {
            String userId = getUserIdExtra();
            // The response pairs the chosen answer key with the user id, and the state manager
            // then records that this user answered this poll.
            PollResponse response = new PollResponse(answerKey, userId);
            mService.sendMessage(response);
            mService.getPollStateManager().setUserAnsweredPoll(userId, getPoll(), answerKey);
        }
        AttStadiumApplication.getInstance().getSoundManager().playGameSubmit();
    }

    @Override
    public void onPollAnimationCompleted() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // zoom_enter animates the finish fragment in while slide_out_left moves the question
        // fragment out.
        transaction.setCustomAnimations(R.anim.zoom_enter, R.anim.slide_out_left);
        FanZonePollFinishFragment fragment = FanZonePollFinishFragment.newInstance();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

}
