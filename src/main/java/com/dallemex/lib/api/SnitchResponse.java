/*
 * Gson target for a response that carries a text message and the user stats sent with it.
 */
package com.dallemex.lib.api;

import com.google.gson.annotations.SerializedName;

public class SnitchResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("user_stats")
    private UserStats userStats;

    public String getMessage() {
        return message;
    }

    public UserStats getUserStats() {
        return userStats;
    }
}
