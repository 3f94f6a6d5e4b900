package com.cyromex.attstadium.android.io.usermanagement.models;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in session as returned by the sessions endpoint (Gson).
 */
public class Session {

	@SerializedName("sessionToken")
	private String mToken;

	/**
	 * Kept as the JSON string; callers turn it into a number where needed.
	 */
	@SerializedName("userId")
	private String mUserId;

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}
