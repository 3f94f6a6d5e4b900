/*
 * Stores one debug setting, a MAC address string, in a private shared-preferences file named
 * "debug".
 */
package com.weltazo.wflibrary.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltazo.wflibrary.api.Api;

@Api
public class DebugPreferences {

	private final static String PREF_FILENAME = "debug";

	private final static String PREF_MAC_ADDRESS = "mac-address";

	private final SharedPreferences prefs;

	@Api
	public DebugPreferences(Context context) {

		prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
	}

	@Api
	public String getMacAddress() {

		// Returns null when no address has been saved yet.
		return prefs.getString(PREF_MAC_ADDRESS, null);
	}

	@Api
	public void setMacAddress(String macAddress) {

		// commit writes before returning, so a read right after sees the new value.
		prefs.edit().putString(PREF_MAC_ADDRESS, macAddress).commit();
	}
}
