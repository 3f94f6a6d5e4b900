/*
 * Holds one quiz question read from JSON through Gson's serialized names: the question text, its
 * answer choices, the correct answer, the user's chosen answer and a score. It can pass between
 * Android components as a Parcelable. The user answer starts null and is set later, and both
 * isAnswered and isCorrect read it. writeToParcel and the Parcel constructor must handle the five
 * fields in the same order, because a Parcel is read back by position.
 */
package com.cyromex.attstadium.android.io.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Question implements Parcelable
{
    @SerializedName("questionBody")
    private String mBody;

    @SerializedName("answerList")
    private HashMap<String, String> mAnswersList;

    @SerializedName("correctAnswer")
    private String mCorrectAnswer;

    @SerializedName("userAnswer")
    private String mUserAnswer;

    @SerializedName("score")
    private int mScore;

    public String getBody()
    {
        return mBody;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public HashMap<String, String> getAnswersList()
    {
        return mAnswersList;
    }

    public void setAnswersList(HashMap<String, String> answersList)
    {
        mAnswersList = answersList;
    }

    public String getCorrectAnswer()
    {
        return mCorrectAnswer;
    }

    public void setCorrectAnswer(String correctAnswer)
    {
        this.mCorrectAnswer = correctAnswer;
    }

    public String getUserAnswer()
    {
        return mUserAnswer;
    }

    public void setUserAnswer(String userAnswer)
    {
        this.mUserAnswer = userAnswer;
    }

    public boolean isAnswered()
    {
        // An empty string still counts as answered; only null means no answer.
        return mUserAnswer != null;
    }

    public boolean isCorrect()
    {
        // Requires a non-null correct answer. When the user has not answered, this compares
        // against null and returns false.
        return mCorrectAnswer.equals(mUserAnswer);
    }

    public void setScore(int score)
    {
        mScore = score;
    }

    public int getScore()
    {
        return mScore;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mBody);
        // Written as a Serializable, so the constructor below must read it with readSerializable
        // and cast it back to a HashMap.
        dest.writeSerializable(mAnswersList);
        dest.writeString(mCorrectAnswer);
        dest.writeString(mUserAnswer);
        dest.writeInt(mScore);
    }

    public Question()
    {
    }

    protected Question(Parcel in)
    {
        mBody = in.readString();
        mAnswersList = (HashMap<String, String>) in.readSerializable();
        mCorrectAnswer = in.readString();
        mUserAnswer = in.readString();
        mScore = in.readInt();
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>()
    {
        @Override
        public Question createFromParcel(Parcel source)
        {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size)
        {
            return new Question[size];
        }
    };
}
