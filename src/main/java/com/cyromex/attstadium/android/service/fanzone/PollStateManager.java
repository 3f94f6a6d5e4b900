/*
 * Tracks one fan poll at a time as a small state machine and stores each user's answers on the
 * device. Trigger, result and end payloads move the state from inactive to started, then to
 * results received, then to ended. The history constructor replays messages through those same
 * three methods, so a replayed list ends in the same state as live delivery would. The current
 * poll, its latest results and the response channel are the shared state that the getters read.
 * Stored answers live in a private SharedPreferences file apart from that state.
 */
package com.cyromex.attstadium.android.service.fanzone;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyromex.attstadium.android.service.fanzone.models.Poll;
import com.cyromex.attstadium.android.service.fanzone.models.Poll.PollType;
import com.cyromex.attstadium.android.service.fanzone.models.PollMessage;
import com.cyromex.attstadium.android.service.fanzone.models.PollResult;
import com.cyromex.attstadium.android.service.fanzone.models.PollTrigger;

import java.util.List;

public class PollStateManager {

    /**
     * Name of the private SharedPreferences file that holds stored answers, one entry per user and
     * poll.
     */
    private static final String POLLS_PREFS = "prefs_polls";

    /**
     * A new trigger is accepted only in the inactive or ended state; result updates are accepted
     * only in the started or results received state.
     */
    public enum PollState {
        PollStateInactive,
        PollStateStarted,
        PollStateResultsReceived,
        PollStateEnded
    }

    private Poll mCurrentPoll;
    private PollResult mCurrentPollResults;
    private String mResponseChannel;

    private PollState mState = PollState.PollStateInactive;
    private Context mContext;

    public PollStateManager(Context context) {
        mContext = context;
        resetState();
    }

    /**
     * Replays history in list order, and order matters because each method drops messages that
     * arrive in the wrong state, so a result before its trigger is lost. Unknown types fall
     * through the switch. Each payload must be of the class matching its type, or the cast throws
     * ClassCastException.
     */
    public PollStateManager(Context context, List<PollMessage> history) {
        this(context);
        for (PollMessage message: history) {
            switch (message.getMessageType()) {
                case POLL_TRIGGER:
                    startPoll((PollTrigger) message.getPayload());
                    break;
                case POLL_RESULT:
                    updatePollResults((PollResult) message.getPayload());
                    break;
                case POLL_END:
                    endPoll();
                    break;
            }
        }
    }

    public PollState getState() {
        return mState;
    }

    private void setState(PollState newState) {
        // The results received state may be entered again with each new result
        if (mState != newState || newState == PollState.PollStateResultsReceived){
            mState = newState;
        }
    }

    public boolean hasPoll() {
        return mCurrentPoll != null;
    }

    /**
     * True only while started or receiving results, with a poll held whose own is_active flag is
     * set; after endPoll it is false even though getPoll still returns the poll.
     */
    public boolean isPollActive() {
        return (mState != PollState.PollStateInactive
                && mState != PollState.PollStateEnded
                && hasPoll()
                && mCurrentPoll.isActive());
    }

    public boolean isPollQuiz() {
        return (mCurrentPoll != null && mCurrentPoll.getPollType() == PollType.Quiz);
    }

    public boolean isPollPostAPic() {
        return (mCurrentPoll != null && mCurrentPoll.getPollType() == PollType.PostAPic);
    }

    public boolean isPollUniteThisHouse() {
        return (mCurrentPoll != null && mCurrentPoll.getPollType() == PollType.UniteThisHouse);
    }

    public Poll getPoll() {
        return mCurrentPoll;
    }

    public PollResult getPollResults() {
        return mCurrentPollResults;
    }

    public String getResponseChannel() {
        return mResponseChannel;
    }


    /**
     * The constructor calls this, so every manager starts with no poll, no results, no channel and
     * the inactive state.
     */
    public void resetState() {
        mCurrentPoll = null;
        mCurrentPollResults = null;
        mResponseChannel = null;
        setState(PollState.PollStateInactive);
    }

    public void startPoll(PollTrigger pollTrigger) {
        // A running poll cannot be replaced by a second trigger; a trigger with no poll, or no
        // trigger, is ignored.
        if ((mState != PollState.PollStateInactive && mState != PollState.PollStateEnded)
                || pollTrigger == null || pollTrigger.getPoll() == null) {
            return;
        }
        mCurrentPoll = pollTrigger.getPoll();
        // Type strings other than "1" and "2" resolve to Quiz, so such polls take this branch and
        // get an empty PollResult placeholder plus the trigger's response channel.
        if (mCurrentPoll.getPollType() == PollType.Quiz) {
            mCurrentPollResults = new PollResult();
            mResponseChannel = pollTrigger.getResponseChannel();
            setState(PollState.PollStateStarted);
        } else if (mCurrentPoll.getPollType() == PollType.UniteThisHouse) {
            // Results are cleared; the response channel is left as it was.
            mCurrentPollResults = null;
            setState(PollState.PollStateStarted);
        } else if (mCurrentPoll.getPollType() == PollType.PostAPic) {
        }
    }

    public void updatePollResults(PollResult updatedPollResults) {
        // Can only update poll results when the poll has started
        if (mState != PollState.PollStateStarted && mState != PollState.PollStateResultsReceived) {
            return;
        }

        // Each update replaces the whole result object rather than merging into it, and null is
        // stored as given.
        mCurrentPollResults = updatedPollResults;
        setState(PollState.PollStateResultsReceived);
    }

    public void endPoll() {
        if (mState == PollState.PollStateInactive) {
            return;
        }

        // Only the channel is cleared; the poll and its last results stay readable, and an end
        // while already ended only repeats the ended state.
        mResponseChannel = null;
        setState(PollState.PollStateEnded);
    }

    public void setUserAnsweredPoll(String userId, Poll poll, String selectedAnswer) {
        // Key is the user id followed directly by the content id: user "u1" with content id
        // "9876543210" gives "u19876543210". commit writes synchronously and its result is not
        // checked.
        SharedPreferences prefs = mContext.getSharedPreferences(POLLS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(userId + poll.getContentId(), selectedAnswer);
        editor.commit();
    }

    public boolean hasUserAnsweredPoll(String userId, Poll poll) {
        String answer = getUserAnswerForPoll(userId, poll);
        // Any stored value, even an empty string, counts as answered; only a missing key gives
        // false.
        return answer != null;
    }

    public String getUserAnswerForPoll(String userId, Poll poll) {
        SharedPreferences prefs = mContext.getSharedPreferences(POLLS_PREFS, Context.MODE_PRIVATE);
        // Null when nothing is stored for this user and content id.
        String answer_id = prefs.getString(userId + poll.getContentId(), null);
        return answer_id;
    }

}
