/*
 * Gson model for a participation reply that carries only the total score, which stays 0 when the
 * key is missing.
 */
package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

public class ParticipationPayload {

	@SerializedName("totalScore")
	private int mTotalScore;

	public int getTotalScore() {
		return mTotalScore;
	}
}
