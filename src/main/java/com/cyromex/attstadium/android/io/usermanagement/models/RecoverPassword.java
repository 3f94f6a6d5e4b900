/*
 * Gson request body for a password recovery that carries an email, a new password and a recovery
 * token, each under the JSON key in its annotation. The app id is not set by the constructor and
 * needs a separate setAppId call.
 */
package com.cyromex.attstadium.android.io.usermanagement.models;

import com.google.gson.annotations.SerializedName;

public class RecoverPassword {

	@SerializedName("email")
	private String mEmail;
	@SerializedName("newPassword")
	private String mNewPassword;
	@SerializedName("recoveryToken")
	private String mRecoveryToken;
	@SerializedName("appId")
	private String mAppId;
	
	/**
	 * mAppId stays null here, and with Gson's default settings a null field is left out of the
	 * JSON, so "appId" is absent unless setAppId is called.
	 */
	public RecoverPassword(String email, String newPassword, String recoveryToken) {
		mEmail = email;
		mNewPassword =newPassword;
		mRecoveryToken = recoveryToken;
	}
	
	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		this.mAppId = appId;
	}

	public String getRecoveryToken() {
		return mRecoveryToken;
	}

	public void setRecoveryToken(String recoveryToken) {
		this.mRecoveryToken = recoveryToken;
	}

	public String getNewPassword() {
		return mNewPassword;
	}

	public void setNewPassword(String newPassword) {
		this.mNewPassword = newPassword;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}
	
	@Override
	public String toString() {
		return "RecoverPassword [mEmail=" + mEmail + ", mNewPassword="
				+ mNewPassword + ", mRecoveryToken=" + mRecoveryToken
				+ ", mAppId=" + mAppId + "]";
	}
}
