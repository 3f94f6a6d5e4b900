/*
 * Outgoing answer body; Gson writes it as a user object holding user_id and an answer object
 * holding user_answer.
 */
package com.cyromex.attstadium.android.service.fanzone.models;

import com.google.gson.annotations.SerializedName;

public class PollResponse {

    @SerializedName("user")
    private User mUser;

    @SerializedName("answer")
    private Answer mAnswer;

    /**
     * Takes the answer first and the user id second, the reverse of the field order.
     */
    public PollResponse (String answer, String userId) {
        mAnswer = new Answer(answer);
        mUser = new User(userId);
    }

    public class User {
        @SerializedName("user_id")
        private String mUserId;

        public User(String userId) {
            mUserId = userId;
        }
    }

    public class Answer {
        @SerializedName("user_answer")
        private String mAnswer;

        public Answer(String answer) {
            mAnswer = answer;
        }
    }
}
