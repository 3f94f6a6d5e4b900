/*
 * Gson model for the leaderboard reply, holding a success flag and the list of TopUser rows.
 */
package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopUsersResponse {

	@SerializedName("success")
	private boolean mSuccess;

	@SerializedName("topUsers")
	private List<TopUser> mTopUsers;

	public boolean isSuccess() {
		return mSuccess;
	}

	public List<TopUser> getTopUsers() {
		// Null when the reply has no topUsers key, and empty when the key holds an empty array.
		return mTopUsers;
	}
}
