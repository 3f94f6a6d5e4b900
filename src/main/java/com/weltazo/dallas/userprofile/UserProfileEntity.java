/*
 * Holds a process-wide user profile backed by the SharedPreferences file named by
 * SHARED_PERFERENCE_KEY. getInstance builds one instance from the application context.
 * Construction loads each stored field and creates and saves a user id when none is stored. Every
 * setter except setGameNumber updates its field and commits it to preferences at once, while the
 * getters return the cached field. The last-update time is stored as a formatted date string and
 * parsed back on read.
 */
package com.weltazo.dallas.userprofile;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserProfileEntity {

	private static final String LOG_TAG = UserProfileEntity.class
			.getSimpleName();
	// Android ID that is shared by many devices and so cannot identify a user.
	private static final String INVALID_DROID_2_ANDROID_ID = "9774d56d682e549c";
	
	public static String SHARED_PERFERENCE_KEY = "user information";
	
	private static final String ROW = "row";
	private static final String SEAT = "seat";
	private static final String SECTION = "section";
	private static final String EMAIL = "email";
	private static final String ZIP_CODE = "zipCode";
	private static final String DATE_OF_BIRTH = "dob";
	private static final String PHONE_NUMBER = "phoneNumber";
	private static final String LAST_NAME = "lastName";
	private static final String FIRST_NAME = "firstName";
	private static final String USER_ID = "user_id";
	public static final String LAST_UPDATE = "lastUpdate";
	
	/**
	 * Shared by setLastUpdate and getLastUpdate, so writing and reading use the same pattern.
	 */
	public static final DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.FULL);

	private String uuid;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String dob;
	private String zipCode;
	private String email;
	private String section;
	private String row;
	private String seat;
	private String gameNumber;
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile UserProfileEntity instance = null;
	private static Object instanceLock = new Object(); 

	public static UserProfileEntity getInstance(Context context) {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					// Using the application context keeps the singleton from holding on to an
					// activity.
					instance = new UserProfileEntity(context.getApplicationContext());
				}
			}
		}

		return instance;
	}

	// the above method has already ensured that only one instance of this object can be created.
	private UserProfileEntity(Context context) {
		// preferences must be assigned before getExistingUserPreferences, which reads it; mode 0
		// is MODE_PRIVATE.
		preferences = context.getSharedPreferences(SHARED_PERFERENCE_KEY, 0);
		getExistingUserPreferences(context);
	}
	

	private void getExistingUserPreferences(Context context) {
	    // Check for old records
		uuid = preferences.getString(USER_ID, "");
		// A missing or empty stored id starts derivation; an empty result is also stored, so the
		// next new instance tries again.
		if (uuid.equals("")) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			/*
			 * Workaround for a known android bug in which devices share their
			 * android id.
			 */
			if (INVALID_DROID_2_ANDROID_ID.equals(androidId)) {
				// For the known shared id, the telephony device id is tried instead; a null
				// TelephonyManager leaves the shared id in place.
				TelephonyManager tManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tManager != null)
					androidId = tManager.getDeviceId();
			}
			// Fall back to an empty id when none is available.
			androidId = androidId != null ? androidId : "";
			// Saved so the same id is read back on later launches.
			setUuid(androidId);
		}
		
		firstName = preferences.getString(FIRST_NAME, "");
		lastName = preferences.getString(LAST_NAME, "");
		phoneNumber = preferences.getString(PHONE_NUMBER, "");
		dob = preferences.getString(DATE_OF_BIRTH, "");
		zipCode = preferences.getString(ZIP_CODE, "");
		email = preferences.getString(EMAIL, "");
		section = preferences.getString(SECTION, "");
		row = preferences.getString(ROW, "");
		seat = preferences.getString(SEAT, "");
	}
	
	/**
	 * Assigned once in the constructor; every persisting setter writes through it.
	 */
	private final SharedPreferences preferences;
	
	public String getUuid() {
		return uuid;
	}

	private void setUuid(String uuid) {
		this.uuid = uuid;
		// commit writes synchronously, so each setter blocks the calling thread until the value is
		// saved.
		preferences.edit().putString(USER_ID, uuid).commit();
	}
	

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
		preferences.edit().putString(FIRST_NAME, firstName).commit();
	}
	
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
		preferences.edit().putString(LAST_NAME, lastName).commit();
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
		preferences.edit().putString(PHONE_NUMBER, phoneNumber).commit();
	}
	
	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
		preferences.edit().putString(DATE_OF_BIRTH, dob).commit();
	}
	
	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
		preferences.edit().putString(ZIP_CODE, zipCode).commit();
	}
	
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		preferences.edit().putString(EMAIL, email).commit();
	}
	
	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
		preferences.edit().putString(SECTION, section).commit();
	}
	
	public String getRow() {
		return row;
	}

	public void setRow(String row) {
		this.row = row;
		preferences.edit().putString(ROW, row).commit();
	}
	
	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
		preferences.edit().putString(SEAT, seat).commit();
	}
	
	public String getGameNumber() {
		return gameNumber;
	}

	public void setGameNumber(String gameNumber) {
		// Not written to preferences, so the value is lost when the process ends.
		this.gameNumber = gameNumber;
	}
	
	public void setLastUpdate() {
	    Date now = new Date();
	    // A FULL date-only format in the default locale keeps the day but not the time of day.
	    String dateString = dateFormat.format(now);
	    preferences.edit().putString(LAST_UPDATE, dateString).commit();
	}
	
	public Date getLastUpdate() {
	    String dateString = preferences.getString(LAST_UPDATE, "");
	    Date lastUpdate;
	    try {
	        // A string saved at 15:40 comes back as midnight of that day. A missing value, or one
	        // written under another locale, fails to parse and yields the current time.
	        lastUpdate = dateFormat.parse(dateString);
	    } catch (ParseException e) {
	        Log.e(LOG_TAG, "Failed to parse date, defaulting to now");
	        lastUpdate = new Date();
	    }
	    return lastUpdate;
	}
	
}
