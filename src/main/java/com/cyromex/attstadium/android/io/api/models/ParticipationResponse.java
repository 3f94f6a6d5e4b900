/*
 * Gson model of the participation check response: a success flag, a ParticipationPayload and,
 * under the error key, the same Error type that the score submission response uses.
 */
package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

public class ParticipationResponse {
	
	@SerializedName("success")
	private boolean mSuccess;
	
	@SerializedName("payload")
	private ParticipationPayload mPayload;
	
	/**
	 * Package-private, unlike the other fields, and also reachable through getError.
	 */
	@SerializedName("error")
	SubmitIQResponse.Error mError;

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean success) {
		this.mSuccess = success;
	}

	public ParticipationPayload getPayload() {
		return mPayload;
	}

	public void setPayload(ParticipationPayload payload) {
		this.mPayload = payload;
	}

	public SubmitIQResponse.Error getError() {
		return mError;
	}

	public void setError(SubmitIQResponse.Error error) {
		this.mError = error;
	}
}
