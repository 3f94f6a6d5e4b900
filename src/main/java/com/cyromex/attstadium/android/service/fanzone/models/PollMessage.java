/*
 * Envelope for one poll message: a type string plus a payload that is a trigger, result or end
 * element. getMessageType turns the string into an enum. PollStateManager casts the payload
 * according to that enum, so the payload class must match the type. Sample JSON for each message
 * kind is kept as constants.
 */
package com.cyromex.attstadium.android.service.fanzone.models;

import com.google.gson.annotations.SerializedName;

public class PollMessage {

    @SerializedName("type")
    private String mType;

    @SerializedName("payload")
    private AbstractPollElement mPayload;

    public PollMessage(){
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public AbstractPollElement getPayload() {
        return mPayload;
    }

    public void setPayload(AbstractPollElement payload) {
        this.mPayload = payload;
    }

    @Override
    public String toString() {
        return "PollMessage [mType=" + mType + ", mPayload=" + mPayload + "]";
    }


    public enum MessageType {
        POLL_UNKNOWN,
        POLL_TRIGGER,
        POLL_RESULT,
        POLL_END
    }

    public MessageType getMessageType() {
        // Matching ignores case, so "POLL_END" also counts; a null or unrecognized type stays
        // POLL_UNKNOWN, which the history replay skips.
        MessageType messageType = MessageType.POLL_UNKNOWN;
        if (mType != null) {

            if (mType.equalsIgnoreCase("poll_trigger")) {
                messageType = MessageType.POLL_TRIGGER;
            }
            else if (mType.equalsIgnoreCase("poll_result")) {
                messageType = MessageType.POLL_RESULT;
            }
            else if (mType.equalsIgnoreCase("poll_end")) {
                messageType = MessageType.POLL_END;
            }
        }
        return messageType;
    }

    /**
     * Sample wire messages: a trigger carrying a poll and a response channel, a result with
     * per-answer fractions and a sample size, and an end with an empty payload.
     */
    public static final String TEST_TRIGGER_MESSAGE = "{\"type\":\"poll_trigger\",\"payload\":{\"response_channel\":\"response_channel_9876543210\",\"poll\":{\"results_total\":\"\",\"is_active\":true,\"question_body\":\"Who is the best Cowboy's player\",\"answers\":{\"1\":\"Tony Romo\",\"2\":\"Dez Bryant\",\"3\":\"Terrance Williams\",\"4\":\"Jason Witten\"},\"answer_count\":\"4\",\"duration\":\"300\",\"correct_answer\":\"3\",\"content_id\":\"9876543210\",\"type\":\"1\",\"id\":\"5395e3e76803fab103d507b8\"}}}";
    public static final String TEST_UPDATE_MESSAGE = "{\"type\":\"poll_result\",\"payload\":{\"answers\" : { \"1\" : \".25\", \"2\" : \".25\", \"3\" : \"0.0\", \"4\" : \".5\" }, \"sample_size\" : \"4324\"}}";
    public static final String TEST_END_MESSAGE = "{\"type\":\"poll_end\",\"payload\":{}}";

    /**
     * Further trigger samples. One has correct answer "3" of "4" answers, so isQuiz is true; the
     * other has an empty correct_answer, so isQuiz is false.
     */
    public static final String TEST_QUIZ_TRIGGER = "{\"type\":\"poll_trigger\",\"payload\":{\"response_channel\":\"response_channel_9876543210\",\"poll\":{\"is_active\":true,\"question_body\":\"Who is the dev manager for AT&T Stadium?\",\"answers\":{\"1\":\"Jordan Blake\",\"2\":\"Casey Morgan\",\"3\":\"Riley Parker\",\"4\":\"TQ\"},\"answer_count\":\"4\",\"duration\":\"300\",\"correct_answer\":\"3\",\"content_id\":\"9876543210\",\"type\":\"1\",\"id\":\"5395e3e76803fab103d507b8\"}}}";
    public static final String TEST_POLL_TRIGGER = "{\"type\":\"poll_trigger\",\"payload\":{\"response_channel\":\"response_channel_9876543210\",\"poll\":{\"is_active\":true,\"question_body\":\"Who do you think will win the world cup?\",\"answers\":{\"1\":\"Spain\",\"2\":\"France\",\"3\":\"Germany\",\"4\":\"Netherlands\"},\"answer_count\":\"4\",\"duration\":\"300\",\"correct_answer\":\"\",\"content_id\":\"9876543210\",\"type\":\"1\",\"id\":\"5395e3e76803fab103d507b8\"}}}";

}
