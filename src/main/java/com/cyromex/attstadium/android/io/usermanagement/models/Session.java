package com.cyromex.attstadium.android.io.usermanagement.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user-management session as POST sessions answers it: the token later calls send as sessionToken, and
 * the user's id.
 */
public class Session {

	@SerializedName("sessionToken")
	private String mToken;

	@SerializedName("userId")
	private String mUserId;

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}
