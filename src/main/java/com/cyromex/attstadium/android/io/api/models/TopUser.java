/*
 * Gson-filled leaderboard row that is read through getters only; any missing key leaves null
 * strings and zero numbers.
 */
package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

/**
 * One leaderboard row.
 */
public class TopUser {

	/**
	 * SerializedName binds each field to its JSON key, so the m-prefixed field names don't affect
	 * parsing.
	 */
	@SerializedName("name")
	private String mName;

	@SerializedName("totalScore")
	private int mTotalScore;

	/**
	 * Time taken for the quiz, as submitted (milliseconds).
	 */
	@SerializedName("time")
	private long mTime;

	/**
	 * The image value is kept exactly as the server sends it, with no check on its format.
	 */
	@SerializedName("image")
	private String mImage;

	public String getName() {
		return mName;
	}

	public int getTotalScore() {
		return mTotalScore;
	}

	public long getTime() {
		return mTime;
	}

	public String getImage() {
		return mImage;
	}
}
