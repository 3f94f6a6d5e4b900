/*
 * Payload that starts a poll, bundling the poll, the channel for responses and a game-day code.
 * PollStateManager reads the poll and the channel when it starts a poll. getGameday turns the
 * string code into an enum.
 */
package com.cyromex.attstadium.android.service.fanzone.models;

import com.google.gson.annotations.SerializedName;

public class PollTrigger extends AbstractPollElement {

    @SerializedName("response_channel")
    private String mResponseChannel;

    @SerializedName("poll")
    private Poll mPoll;

    @SerializedName("game_day_flag")
    private String mGameDayFlag;
    
    public String getResponseChannel() {
        return mResponseChannel;
    }

    public void setResponseChannel(String responseChannel) {
        this.mResponseChannel = responseChannel;
    }

    public Poll getPoll() {
        return mPoll;
    }

    public void setPoll(Poll mPoll) {
        this.mPoll = mPoll;
    }

    public String getGameDayFlag() {
        return mGameDayFlag;
    }

    public void setGameDayFlag(String gameDayFlag) {
        this.mGameDayFlag = gameDayFlag;
    }

    @Override
    public String toString() {
        return "PollTrigger [mResponseChannel=" + mResponseChannel
                + ", mPoll=" + mPoll + "]";
    }


    public enum GameDayFlag {
        NonGameday,
        CowboysGameday,
        CollegeGameday,
        Other
    }

    /**
     * Codes "0" to "3" map to the enum in declaration order; null or any other value gives
     * CowboysGameday. The literal is the receiver of equalsIgnoreCase, so a null flag does not
     * throw.
     */
    public GameDayFlag getGameday() {
        GameDayFlag gameDayFlag = GameDayFlag.CowboysGameday;
        if ("0".equalsIgnoreCase(this.getGameDayFlag())) {
            gameDayFlag = GameDayFlag.NonGameday;
        } else if ("1".equalsIgnoreCase(this.getGameDayFlag())) {
            gameDayFlag = GameDayFlag.CowboysGameday;
        } else if ("2".equalsIgnoreCase(this.getGameDayFlag())) {
            gameDayFlag = GameDayFlag.CollegeGameday;
        } else if ("3".equalsIgnoreCase(this.getGameDayFlag())) {
            gameDayFlag = GameDayFlag.Other;
        }

        return gameDayFlag;
    }

}
