/*
 * Holds one poll as parsed from JSON, with the wire names given by the Gson annotations, and lets
 * it pass between Android components as a Parcelable. Answer text is keyed by choice number. Type,
 * answer count and correct answer stay as strings and are read as numbers only on demand, by
 * getPollType and isQuiz. Parceling writes and reads the fields in one fixed order that both
 * methods must share.
 */
package com.cyromex.attstadium.android.service.fanzone.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Poll implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("type")
    private String mType;

    @SerializedName("content_id")
    private String mContentId;

    @SerializedName("duration")
    private String mDuration;

    @SerializedName("is_active")
    private boolean mIsActive;

    @SerializedName("question_body")
    private String mQuestionBody;

    // Map from answer choice keys (e.g., 1, 2, 3) to the answer text
    @SerializedName("answers")
    private HashMap<String, String> mAnswers = new HashMap<String, String>();

    @SerializedName("answer_count")
    private String mAnswerCount;

    @SerializedName("correct_answer")
    private String mCorrectAnswer;


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
     * method but not the other misaligns every later read. readMap fills the map created in the
     * field initializer.
     */
    public Poll(Parcel in){
    	mId = in.readString();
    	mType = in.readString();
    	mContentId = in.readString();
    	mDuration = in.readString();
    	mIsActive = in.readByte() == 1;
    	mQuestionBody = in.readString();
    	in.readMap(mAnswers, String.class.getClassLoader());
    	mAnswerCount = in.readString();
    	mCorrectAnswer = in.readString();
    }


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        this.mContentId = contentId;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public String getQuestionBody() {
        return mQuestionBody;
    }

    public void setQuestionBody(String questionBody) {
        this.mQuestionBody = questionBody;
    }

    public HashMap<String, String> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(HashMap<String, String> mAnswers) {
        this.mAnswers = mAnswers;
    }

    public String getAnswerCount() {
        return mAnswerCount;
    }

    public void setAnswerCount(String answerCount) {
        this.mAnswerCount = answerCount;
    }

    public String getCorrectAnswer() {
        return mCorrectAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.mCorrectAnswer = correctAnswer;
    }

    public boolean isQuiz() {
        // A blank correct answer, such as the empty string in a plain poll, or a missing answer
        // count gives false before any parsing.
        boolean hasCorrectAnswer = mCorrectAnswer != null && !mCorrectAnswer.trim().isEmpty() && mAnswerCount != null;

        if (!hasCorrectAnswer)
            return false;

        try {
            // A value that is not an integer, such as "abc" or " 3", throws here and the catch
            // returns false.
            int correctAnswerInt = Integer.valueOf(mCorrectAnswer);
            int answerCountInt = Integer.valueOf(mAnswerCount);

            // Validate this poll has a potentially valid correct answer. Protect against scenarios
            // such as the edge case where the correct answer is 4 for a 1 answer poll
            boolean validCorrectAnswer = correctAnswerInt > 0 && correctAnswerInt <= answerCountInt;
            // For example, correct answer "3" with count "4" gives true, while "0" or "5" gives
            // false.
            return validCorrectAnswer;
        }
        catch (NumberFormatException e){
            return false;
        }
    }

    @Override
    public String toString() {
        return "Poll [mId=" + mId + ", mType=" + mType + ", mContentId="
                + mContentId + ", mDuration=" + mDuration + ", mIsActive="
                + mIsActive + ", mQuestionBody=" + mQuestionBody
                + ", mAnswers=" + mAnswers + ", mAnswerCount=" + mAnswerCount
                + ", mCorrectAnswer=" + mCorrectAnswer + "]";
    }
    
    
    
	/**
	 * @Override for implementing Parceable
	 */
    @Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
    
    /**
	 * @Override for implementing Parceable
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getId());
        dest.writeString(this.getType());
        dest.writeString(this.getContentId());
        dest.writeString(this.getDuration());	
        // Stored as byte 1 or 0; the Parcel constructor treats only 1 as true.
        dest.writeByte((byte) (this.isActive() ? 1 : 0));
        dest.writeString(this.getQuestionBody());
        dest.writeMap(this.getAnswers());
        dest.writeString(this.getAnswerCount());
        dest.writeString(this.getCorrectAnswer());		
	}
	
	/**
	 * Parcelable.Creator for implementing Parceable
	 */
	public static final Parcelable.Creator<Poll> CREATOR
    	    = new Parcelable.Creator<Poll>() {
    	        // Android finds this through the required CREATOR field and rebuilds the poll with
    	        // the Parcel constructor.
    	        public Poll createFromParcel(Parcel in) {
    	            return new Poll(in);
    	        }

    	        public Poll[] newArray(int size) {
    	            return new Poll[size];
    	        }
    	    };
    	    
    public enum PollType {
    	Quiz,
    	PostAPic, 
    	UniteThisHouse
    }
    
    public PollType getPollType() {
    	
    	// Matches the type string ignoring case: "0" is Quiz, "1" PostAPic, "2" UniteThisHouse,
    	// and any other value keeps the Quiz default. This is separate from isQuiz, which checks
    	// the answer fields instead.
    	PollType pollType = PollType.Quiz;
    	if (this.getType().equalsIgnoreCase("0")) {
    		pollType = PollType.Quiz;
    	} else if (this.getType().equalsIgnoreCase("1"))  {
    		pollType = PollType.PostAPic;
    	} else if (this.getType().equalsIgnoreCase("2"))  {
    		pollType = PollType.UniteThisHouse;
    	} 
    	return pollType;
    }
}
