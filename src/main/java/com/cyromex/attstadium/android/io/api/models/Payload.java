/*
 * Gson model of one quiz payload (content id, type, active and gameday flags, the question list
 * and scores), plus mutable state for starting, scoring and completing it. Gson builds it through
 * the public no-argument constructor, so fields missing from the JSON keep their initial values.
 * It can be passed between Android components as a Parcelable, written and read in one fixed field
 * order.
 */
package com.cyromex.attstadium.android.io.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Payload implements Parcelable {
    @SerializedName("contentId")
    private String mContentId;

    @SerializedName("type")
    private String mType;

    @SerializedName("isActive")
    private boolean mActive;

    /**
     * Kept as the raw string, which isGameDay interprets.
     */
    @SerializedName("gameDayFlag")
    private String mGameDayFlag;

    @SerializedName("questions")
    private List<Question> mQuestions;

    /**
     * Starts at 0 and changes only through addPartialScore, while mTotalScore is set as a whole.
     */
    @SerializedName("partialScore")
    private int mPartialScore = 0;

    @SerializedName("totalScore")
    private int mTotalScore;

    @SerializedName("isStarted")
    private boolean isStarted = false;

    @SerializedName("isCompleted")
    private boolean isCompleted = false;

    /**
     * Stays 0 when neither the JSON nor setStartTime has supplied a value.
     */
    @SerializedName("startTime")
    private long startTime = 0;

    public Payload() {
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String mContentId) {
        this.mContentId = mContentId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean mActive) {
        this.mActive = mActive;
    }

    public boolean isGameDay() {
        // True only for the exact string 1, so null, 0 or 2 all give false.
        return (mGameDayFlag != null) && (mGameDayFlag.equals("1"));
    }

    public void setGameDay (String gameDayFlag) {
        mGameDayFlag = gameDayFlag;
    }

    public List<Question> getQuestions() {
        return mQuestions;
    }

    public void setQuestions(List<Question> mQuestions) {
        this.mQuestions = mQuestions;
    }

    public int getPartialScore() {
        return this.mPartialScore;
    }

    public void addPartialScore(int partialScore) {
        // Adds rather than replaces: starting from 0, adding 10 and then 5 leaves 15, and negative
        // amounts lower the score.
        this.mPartialScore += partialScore;
    }

    public int getTotalScore() {
        return mTotalScore;
    }

    public void setTotalScore(int mTotalScore) {
        this.mTotalScore = mTotalScore;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    public void setIsStarted(boolean started) {
        this.isStarted = started;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    // -----------------------------------------------------------------
    // Parcelable
    // -----------------------------------------------------------------

    static public final Parcelable.Creator<Payload> CREATOR = new Parcelable.Creator<Payload>() {
        public Payload createFromParcel(Parcel in) {
            return new Payload(in);
        }

        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };

    protected Payload(Parcel in) {
        mContentId = in.readString();
        mType = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        mActive = (in.readByte() != 0);
        mGameDayFlag = in.readString();
        // Pairs with writeTypedList in writeToParcel, with the Question CREATOR rebuilding each
        // element.
        mQuestions = in.createTypedArrayList(Question.CREATOR);
        mPartialScore = in.readInt();
        mTotalScore = in.readInt();
        isStarted = (in.readByte() != 0);
        isCompleted = (in.readByte() != 0);
        startTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each write here must keep the same order and type as the matching read in the Parcel
        // constructor, or every later field is misread.
        out.writeString(mContentId);
        out.writeString(mType);
        out.writeByte((byte) (mActive ? 1 : 0));
        out.writeString(mGameDayFlag);
        out.writeTypedList(mQuestions);
        out.writeInt(mPartialScore);
        out.writeInt(mTotalScore);
        out.writeByte((byte)(isStarted ? 1 : 0));
        out.writeByte((byte)(isCompleted ? 1 : 0));
        out.writeLong(startTime);
    }
}
