/*
 * Latest tallies for a poll, parsed from a poll_result payload: each answer id maps to a fraction
 * string, and the sample size is the total vote count as a string, such as "4324".
 */
package com.cyromex.attstadium.android.service.fanzone.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PollResult extends AbstractPollElement {

    @SerializedName("answers")
    private HashMap<String, String> mAnswers;
    // Map of answer id to value between 0 & 1 indicating percentage of
    // users who picked that answer

    @SerializedName("sample_size")
    private String mSampleSize;
    // number of votes total

    public PollResult() {
        // Empty defaults give a non-null placeholder, which PollStateManager installs when a quiz
        // starts before any result arrives.
        mAnswers = new HashMap<String, String>();
        mSampleSize = "";
    }

    public HashMap<String, String> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(HashMap<String, String> mAnswers) {
        this.mAnswers = mAnswers;
    }

    public String getSampleSize() {
        return mSampleSize;
    }

    public void setSampleSize(String mSampleSize) {
        this.mSampleSize = mSampleSize;
    }

    @Override
    public String toString() {
        return "PollResult [mAnswers=" + mAnswers + ", mSampleSize="
                + mSampleSize + "]";
    }
}
