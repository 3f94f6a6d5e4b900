package com.dorvofen.appkit.configuration;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * This class is responsible for consuming the PWAppKit server.
 * 
 */
public class PWAppKitAPI {

	private String mBaseURL;
	private String mTag = this.getClass().getName();

	public PWAppKitAPI(Context context) {
		mBaseURL = context.getString(context.getResources().getIdentifier("app_configuration_url", "string", context.getPackageName()));
	}

	/**
	 * Gets the configuration from the PWAppKit server and returns it as a plist
	 * object. Takes in a package name to locate the configuration on the
	 * server, and an environment string in order to tell which configuration
	 * the app is grabbing. Returns null if the response cannot be parsed.
	 */
	public Map<String, Object> getConfiguration(String packageName,
			String environment) {
		Map<String, Object> plist = null;

		try {
			// Only XmlParseException is caught here. A parse failure makes this method return
			// null, and callers then fall back to the cache.
			plist = Plist.fromXml(getConfigurationFromServer(packageName,
					environment));
		} catch (XmlParseException pe) {
			Log.e(mTag, "Plist parse exception", pe);
		}

		return plist;
	}

	/**
	 * Gets the configuration from the PWAppKit server and returns it as a
	 * string.
	 */
	private String getConfigurationFromServer(String packageName,
			String environment) {
		// For example, package "com.a" and environment "prod" give the base URL followed by
		// "com.a-android-prod.plist".
		String plistUrl = mBaseURL + packageName + "-android-" + environment
				+ ".plist";

		return sendRequest(plistUrl);

	}

	/**
	 * Gets the response from the server. Will return null if there was an
	 * error.
	 */
	private String getURLResponseFromServer(InputStream is) {
		String dataFromServer = null;
		try {
			BufferedInputStream in = new BufferedInputStream(is);

			// With no charset given, InputStreamReader uses the platform default.
			BufferedReader r = new BufferedReader(new InputStreamReader(in));

			StringBuilder total = new StringBuilder();

			String line;
			// readLine strips line breaks, so a newline is appended after each line.
			while ((line = r.readLine()) != null) {
				total.append(line).append('\n');
			}

			dataFromServer = total.toString();

		} catch (Exception e) {
			Log.e(mTag, "Failed to get response from server.", e);
		}

		return dataFromServer;
	}

	/**
	 * Sends a request to the given URL. The basis of an API request.
	 */
	private String sendRequest(String url) {
		// This starts empty, so a request that throws returns "" rather than null.
		// getURLResponseFromServer can still return null.
		String dataFromServer = "";
		HttpURLConnection theUrlConnection = null;
		URL theUrl = null;
		try {
			Log.d(mTag, "Sending  request to ");
			theUrl = new URL(url);

			theUrlConnection = (HttpURLConnection) theUrl.openConnection();

			InputStream is = theUrlConnection.getInputStream();

			dataFromServer = getURLResponseFromServer(is);

		} catch (MalformedURLException e) {
			Log.e(mTag, "Malformed URL Exception.", e);
		} catch (IOException e) {
			Log.e(mTag, "IO Exception.", e);
		} catch (Exception e) {
			Log.e(mTag, "Unknown exception.", e);
		} finally {
			// disconnect runs on every path where a connection was created, including after a caught exception.
			if (theUrlConnection != null) {
				theUrlConnection.disconnect();
			}
		}

		return dataFromServer;
	}

}
