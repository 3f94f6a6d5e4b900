package com.cyromex.attstadium.android.io.api.models;

import com.google.gson.annotations.SerializedName;

public class SubmitIQResponse {

	@SerializedName("success")
	private boolean mSuccess;

	@SerializedName("payload")
	private SubmitPayload mPayload;

	public boolean success() {
		return mSuccess;
	}

	public SubmitPayload getPayload() {
		return mPayload;
	}

	public static class SubmitPayload {
		/**
		 * Whether the user's profile photo is already in the CMS.
		 */
		@SerializedName("isProfilePhotoInCme")
		private boolean mProfilePhotoInCme;

		public boolean isProfilePhotoInCme() {
			return mProfilePhotoInCme;
		}
	}

	/**
	 * The error object of a failed reply; nothing reads its fields.
	 */
	public static class Error {
	}
}
