/*
 * Wraps a remote user-management service: it builds JSON request bodies, sends them through the
 * inherited post, put, get and delete calls, and maps replies to Session and User objects with
 * Gson. The signed-in state is held in fields for the session, the user, a unique id and a login
 * type. Every setUser call writes all four to a private preferences file, and recoverSessionData
 * restores them on a later start. Login sets the session, fetches the user with its token, and
 * then persists again; clearCurrentSession wipes both the fields and the stored file. JSON build
 * and parse failures are rethrown as UserManagementApiError.
 */
package com.cyromex.attstadium.android.io.usermanagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyromex.attstadium.android.R;
import com.cyromex.attstadium.android.io.cme.AttCMEApi;
import com.cyromex.attstadium.android.io.usermanagement.models.RecoverPassword;
import com.cyromex.attstadium.android.io.usermanagement.models.Session;
import com.cyromex.attstadium.android.io.usermanagement.models.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.PwException;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManagementApi extends PWCoreAPI {
	/**
	 * Sent as the authType field by login; the value on the wire is not the word email.
	 */
	public static final String AUTHTYPE_EMAIL = "dorvofen";
	public static final String AUTHTYPE_FACEBOOK = "facebook";
	
	
	/**
	 * Name of the preferences file holding the persisted session; clearStoredSessionData empties
	 * this whole file, so any other key placed here would be lost on logout too.
	 */
	private static final String PREF_USER_SESSION = "user_session_file";
	private static final String PREF_KEY_SESSION_JSON = "sessionJson";
	private static final String PREF_KEY_USER_JSON = "userJson";
	private static final String PREF_KEY_UNIQUE_ID = "uniqueId";
	private static final String PREF_KEY_LOGIN_TYPE = "loginType";
	
	private static final String APP_ID_SANDBOX = "22";
	private static final String APP_ID_PROD = "18";
	private static final String END_POINT_SESSIONS = "sessions";
	private static final String END_POINT_USERS = "users";
	private static final String END_POINT_PASSWORD_RECOVERY = "users/password-recovery";
	private static final String END_POINT_PASSWORD_RESET = "users/password-reset";
	private static final String TAG = UserManagementApi.class.getSimpleName();

	private Context mContext;

	private LoginType mLoginType = LoginType.LoginTypeNone;
	private Session mCurrentSession = null;
	private User mUser;
	private String mUniqueID;

	/**
	 * Every request that sends an app id takes it from here, so this is the single place that
	 * picks the value; it returns the production id.
	 */
	private static String getAppId() {
			return APP_ID_PROD;
	}


	public enum LoginType {
		 /**
		  * These numbers are what storeCurrentSessionData saves and what the switch in
		  * recoverSessionData maps back, so changing one would misread data already stored on a
		  * device.
		  */
		 LoginTypeNone(0),LoginTypeEmail(1), LoginTypeFacebook(2);
		 
		 private int value;
		 LoginType(int value) {
		        this.value = value;
		    }
		 
		    public int getValue() {
		        return value;
		    }
	};
	
	/**
	 * The base URL comes from a string resource. mUser starts as an empty User rather than null,
	 * but isLoggedIn still reports false until a session exists.
	 */
	public UserManagementApi(Context context) {
		super(context.getString(R.string.user_management_api_url), true, TAG);
		setContext(context);
		mUser = new User();
	}

	/**
	 * Posts appId and email to the password-reset endpoint and returns true once post returns;
	 * only a JSON build failure becomes a conversion error, so anything post throws passes
	 * straight through.
	 */
	public Boolean requestPasswordReset(String email) throws UserManagementApiError {
		try {  
		JSONObject theParamsInJson = new JSONObject();
		theParamsInJson.put("appId", getAppId());
		theParamsInJson.put("email",email);

		post(END_POINT_PASSWORD_RESET, theParamsInJson);
		
		return true;
		} catch (JSONException exception) {
			PwLog.e(TAG, "Failed to prepare data for api call.", exception);
			throw UserManagementApiError.conversionError("Failed to prepare data for api call.", exception);
		}
	}
	/**
	 * Stamps the app id onto the caller's RecoverPassword object, serializes it with Gson and puts
	 * it to the recovery endpoint.
	 */
	public boolean resetPasswrod(RecoverPassword  recoverPswd) throws UserManagementApiError {
		recoverPswd.setAppId(getAppId());
		Gson gson = new Gson();
		try{
			JSONObject parmsInJson = new JSONObject(gson.toJson(recoverPswd));
			put(END_POINT_PASSWORD_RECOVERY,parmsInJson);
			return true;
		}catch (JSONException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		}
	}
	/**
	 * Sets appId and authType on the caller's User, serializes it, adds authToken if given, posts
	 * it and parses the created user from the reply. If the reply carries a profile image URL, a
	 * photo record is also sent through AttCMEApi; its public flag comes from the caller's
	 * userData, not from the reply.
	 */
	public User createUser(User userData,String authType,String authTokens) throws UserManagementApiError {
		userData.setAppId(getAppId());
		userData.setAuthType(authType);
		PwLog.d(TAG,userData.toString());
		Gson gson = new Gson();
		try{
			JSONObject parmsInJson = new JSONObject(gson.toJson(userData));
			// A null token is left out of the body entirely rather than sent as a null value.
			if(authTokens!= null){
				parmsInJson.put("authToken", authTokens);
			}
			String dataFromServer = post(END_POINT_USERS, parmsInJson);
			User uData = gson.fromJson(dataFromServer, User.class);
			if(uData.getPublicData().getProfileImageUrl() !=null){
				JSONObject imgParms = new JSONObject();
				imgParms.put("userId", uData.getUserId());
				imgParms.put("username", uData.getUsername());
				imgParms.put("isApproved", false);
				imgParms.put("hasBeenModerated", false);
				imgParms.put("imageUrl",uData.getPublicData().getProfileImageUrl());
				imgParms.put("public", userData.getPublicData().isProfilePicPublic());
				imgParms.put("cropType", "square");
				imgParms.put("profilePic", true);
				AttCMEApi.getInstance(mContext).addPhoto(imgParms);
			}
			
			return uData;
		}catch (JsonSyntaxException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		} catch (JSONException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		} catch (PwException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		}
	}

	/**
	 * The order after the request matters: mCurrentSession is set before getCurrentUser because
	 * the setUser inside it persists getCurrentSession(), and the session should be saved with the
	 * user. mLoginType is set inside the try, so it is already Email when that save happens.
	 */
	public Session login(String email, String password) throws UserManagementApiError {
		String dataFromServer;
		Session session;
		try {
			JSONObject theParamsInJson = new JSONObject();
			theParamsInJson.put("email",email);
			theParamsInJson.put("password", password);
			theParamsInJson.put("authType", AUTHTYPE_EMAIL);
			theParamsInJson.put("appId", getAppId());
			
			dataFromServer = post(END_POINT_SESSIONS, theParamsInJson);

			Gson gson = new Gson();
			session = gson.fromJson(dataFromServer, Session.class);

			mLoginType = LoginType.LoginTypeEmail;

		}catch (JsonSyntaxException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		} catch (JSONException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		}

		mCurrentSession = session;
		getCurrentUser(mCurrentSession.getToken());

		// The unique id is kept per user in its own preferences file
		String uniqueIdKeyString = "UNIQUE_ID" + session.getUserId();
		// Example: for user id 42, both the preferences file name and the key inside it are
		// UNIQUE_ID42.
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(uniqueIdKeyString, Context.MODE_PRIVATE);
		// With no id in memory, reuse the one stored for this user, or create and store a new
		// UUID. With an id in memory, it is written for this user only if none is stored yet, so
		// an existing stored id is kept and the in-memory one is left unchanged.
		if (mUniqueID == null) {
			mUniqueID = sharedPrefs.getString(uniqueIdKeyString, null);

			if (mUniqueID == null) {
				mUniqueID = UUID.randomUUID().toString();

				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(uniqueIdKeyString, mUniqueID);
				editor.commit();
			}
		}
		else {
			String uniqueID = sharedPrefs.getString(uniqueIdKeyString, null);

			if (uniqueID == null) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putString(uniqueIdKeyString, mUniqueID);
				editor.commit();
			}
		}

		// Saves again so the final unique id is written to the session file alongside the session
		// and user.
		storeCurrentSessionData();

		return session;
	}

	/**
	 * Same flow as login but with a Facebook token. No per-user unique id is looked up, so
	 * mUniqueID keeps whatever it held, possibly null.
	 */
	public Session loginWithFacebook(String facebookAuthToken) {
		String dataFromServer;
		Session session;
		try {
			JSONObject theParamsInJson = new JSONObject();
			theParamsInJson.put("authToken",facebookAuthToken);
			theParamsInJson.put("appId", getAppId());
			theParamsInJson.put("authType", AUTHTYPE_FACEBOOK);
			
			dataFromServer = post(END_POINT_SESSIONS, theParamsInJson);

			Gson gson = new Gson();
			session = gson.fromJson(dataFromServer, Session.class);
			mLoginType = LoginType.LoginTypeFacebook;

		}catch (JsonSyntaxException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		} catch (JSONException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		}

		mCurrentSession = session;
		getCurrentUser(mCurrentSession.getToken());

		storeCurrentSessionData();

		return session;
	}

	/**
	 * The local session is cleared whether or not the server delete succeeds. Any exception there
	 * is only logged, and the method returns true in both cases.
	 */
	public boolean logout(String sessionToken) {
		boolean success = true;

		try {
			JSONObject theParamsInJson = new JSONObject();
			delete(END_POINT_SESSIONS + "/" + sessionToken, theParamsInJson);
			success = true;
		}
		catch (Exception exception) {
			Log.d(TAG, "logout", exception);
		}

		clearCurrentSession();

		return success;
	}

	/**
	 * Nulls the user first, so if the request or parsing fails the user stays null and isLoggedIn
	 * reports false. Each setUser call here also rewrites the stored session data.
	 */
	public void getCurrentUser(String sessionToken) {
		setUser(null);
		try {

			JSONObject theParamsInJson = new JSONObject();
			theParamsInJson.put("sessionToken", sessionToken);
			String dataFromServer = get(END_POINT_USERS, theParamsInJson);
			Gson gson = new Gson();
			setUser(gson.fromJson(dataFromServer, User.class));


		}catch (JsonSyntaxException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		} catch (JSONException e) {
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		}
	}

	/**
	 * Needs a current session, since the token is read from mCurrentSession; the server's reply
	 * replaces the local user.
	 */
	public boolean updateCurrentUserProfileImage(String imageURL) {
		try {
			JSONObject theParamsInJson = new JSONObject();
			theParamsInJson.put("sessionToken", mCurrentSession.getToken());
			JSONObject publicData = new JSONObject();
			publicData.put("profileImage", imageURL);
			theParamsInJson.put("publicData", publicData);
			String dataFromServer = put(END_POINT_USERS, theParamsInJson);

			Gson gson = new Gson();
			setUser(gson.fromJson(dataFromServer, User.class));
			return true;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		} catch (JSONException e) {
			e.printStackTrace();
			PwLog.e(TAG, "Failed to get response from server.", e);
			throw UserManagementApiError.conversionError("Unable to parse response from server.", e);
		}
	}
	/**
	 * Adds the session token into the caller's own JSON object and puts it. Unlike the other
	 * updates, a JSON error here is only logged, not rethrown.
	 */
	public void updateCurrentUserData(JSONObject theParamsInJson) {
		try {
			Gson gson = new Gson();
			theParamsInJson.put("sessionToken", mCurrentSession.getToken());
			String dataFromServer = put(END_POINT_USERS, theParamsInJson);
			setUser(gson.fromJson(dataFromServer, User.class));
		  } catch (JSONException e) {
			e.printStackTrace();
			PwLog.e(TAG, "Failed to get response from server.", e);
		}
	}

	/**
	 * Puts the new password to the reset endpoint under the session's user id, then logs in again
	 * with the user's email and the new password, which replaces the session, the user and the
	 * stored data.
	 */
	public void updatePassword(String password) {
		try {
			JSONObject theParamsInJson = new JSONObject();
			theParamsInJson.put("sessionToken", mCurrentSession.getToken());
			theParamsInJson.put("email", mUser.getPublicData().getEmail());
			theParamsInJson.put("password", password);
			put(END_POINT_PASSWORD_RESET + "/" + mCurrentSession.getUserId(), theParamsInJson);
			login(mUser.getPublicData().getEmail(), password);
		} catch (JSONException e) {
			e.printStackTrace();
			PwLog.e(TAG, "Failed to get response from server.", e);
		}
	}

	/**
	 * Nulls the in-memory state, closes any active Facebook session and then empties the
	 * preferences file.
	 */
	public void clearCurrentSession() {
		mCurrentSession = null;
		mUser = null;
		mUniqueID = null;
		mLoginType = LoginType.LoginTypeNone;

		com.facebook.Session fbSession = com.facebook.Session.getActiveSession();
		if (fbSession != null) {
			fbSession.closeAndClearTokenInformation();
		}

		clearStoredSessionData();
	}
	
	/**
	 * Needs both a session and a user, so a session whose user fetch failed counts as logged out.
	 */
	public boolean isLoggedIn() {
		if (getCurrentSession() == null || getUser() == null) {
			return false;
		}
		return true;
	}

	public Session getCurrentSession() {
		return mCurrentSession;
	}

	public User getUser() {
		return mUser;
	}

	public void setUser(User mUser) {
		this.mUser = mUser;
		storeCurrentSessionData();
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * Creates a random UUID lazily, but only in memory; it reaches storage on the next
	 * storeCurrentSessionData.
	 */
	public String getUniqueID() {
		if (mUniqueID == null) {
			setUniqueID(UUID.randomUUID().toString());
		}

		return mUniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.mUniqueID = uniqueID;
	}

	public LoginType getLoginType() {
		return mLoginType;
	}

	public void setLoginType(LoginType type) {
		this.mLoginType = type;
	}

	/**
	 * Restores what storeCurrentSessionData wrote. The session and user are restored only when
	 * both JSON strings are present, and setUser then writes everything straight back.
	 */
	public void recoverSessionData() {
		Log.d(TAG, "recoverSession");

		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
		String sessionJson = sharedPrefs.getString(PREF_KEY_SESSION_JSON, null);
		String userJson = sharedPrefs.getString(PREF_KEY_USER_JSON, null);
		mUniqueID = sharedPrefs.getString(PREF_KEY_UNIQUE_ID, null);
		int loginType = sharedPrefs.getInt(PREF_KEY_LOGIN_TYPE, LoginType.LoginTypeNone.getValue());

		Log.d(TAG, "recoverSession : hasSessionJson = " + (sessionJson != null));
		Log.d(TAG, "recoverSession : userJson = " + userJson);
		Log.d(TAG, "recoverSession : mUniqueID = " + mUniqueID);
		Log.d(TAG, "recoverSession : loginType = " + loginType);

		// Maps the stored number back to the enum; any unknown value falls to LoginTypeNone.
		switch(loginType) {
			case 2:
				mLoginType = LoginType.LoginTypeFacebook;
				break;
			case 1:
				mLoginType = LoginType.LoginTypeEmail;
				break;
			default:
			mLoginType = LoginType.LoginTypeNone;
				break;
		}

		Gson gson = new Gson();
		// If a save happened with no session, Gson wrote the text null, which parses back to null,
		// so isLoggedIn still reports false.
		if (sessionJson != null &&  userJson != null) {
			mCurrentSession = gson.fromJson(sessionJson, Session.class);

			setUser(gson.fromJson(userJson, User.class));
		}

		Log.d(TAG, "recoverSession: isLoggedIn = " + isLoggedIn());
	}

	/**
	 * Writes the session, user, unique id and login type together in one commit. It runs from
	 * setUser and again at the end of login, so one login saves more than once.
	 */
	private void storeCurrentSessionData() {

		Log.d(TAG, "storeSession");

		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		Gson gson = new Gson();

		String sessionJson = gson.toJson(getCurrentSession());
		String userJson = gson.toJson(getUser());

		Log.d(TAG, "storeSession : hasSession = " + (getCurrentSession() != null));
		Log.d(TAG, "storeSession : userJson = " + userJson);
		Log.d(TAG, "storeSession : mUniqueID = " + mUniqueID);
		Log.d(TAG, "storeSession : loginType = " + mLoginType.getValue());

		editor.putString(PREF_KEY_SESSION_JSON, sessionJson);
		editor.putString(PREF_KEY_USER_JSON, userJson);
		editor.putString(PREF_KEY_UNIQUE_ID, mUniqueID);
		editor.putInt(PREF_KEY_LOGIN_TYPE, mLoginType.getValue());
		editor.commit();
	}

	/**
	 * Removes every key in the session file, not only the four written by storeCurrentSessionData.
	 */
	private void clearStoredSessionData() {

		Log.d(TAG, "clearStoredSession");

		SharedPreferences sharedPrefs = mContext.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.clear();
		editor.commit();
	}
}
