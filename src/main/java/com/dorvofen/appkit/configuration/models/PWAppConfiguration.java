package com.dorvofen.appkit.configuration.models;

import java.util.Map;

/**
 * The app configuration read from the plist: forceUpgradeEnabled (boolean), minimumSupportedVersion
 * (a version code) and appLaunchInterval (launches between rate-app prompts, 5 when absent).
 */
public class PWAppConfiguration {

	private Map<String, Object> mPlist;

	public PWAppConfiguration(Map<String, Object> plist) {
		mPlist = plist;
	}

	public boolean isForceUpgradeEnabled() {
		return Boolean.TRUE.equals(mPlist.get("forceUpgradeEnabled"));
	}

	public String getMinimumSupportedVersion() {
		Object version = mPlist.get("minimumSupportedVersion");
		return version != null ? version.toString() : "0";
	}

	public int getAppLaunchInterval() {
		Object interval = mPlist.get("appLaunchInterval");
		return interval instanceof Number ? ((Number) interval).intValue() : 5;
	}
}
