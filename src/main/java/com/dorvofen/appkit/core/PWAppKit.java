package com.dorvofen.appkit.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorvofen.appkit.configuration.PWAppKitAPI;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.util.VersionUtil;

import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * PWAppKit simplifies the management of environments and app configurations for Android
 * applications, by storing the app configurations on a server as plist files. PWAppKit 
 * offers an easy way to get the configuration. PWAppKit also manages which configuration 
 * to use based on what environment the applicaiton wants to use. For example, if the developer
 * has a production and development environment for her app, she can create two different
 * plist configuration files and PWAppKit will choose the correct one.
 * 
 */
public class PWAppKit {

	/** 
	 * Enum used to denote the three default environments.
	 */
	public enum Environment {
		DEV("dev"),
		STAGE("stage"),
		PROD("prod");

		private String mCode = "";

		/**
		 * Private constructor for Environment enum.
		 */
		private Environment(String code) {
			mCode = code;
		}
		
		/**
		 * Returns the code associated with this environment to build a plist filename.
		 */
		public String getCode() {
			return mCode;
		}
	}
	
	
	/**
	 * The single instance is created on first use. The environment and comparator set on it apply
	 * to every later fetch.
	 */
	private static PWAppKit mInstance = null;
	
	private Environment mEnvironment = Environment.DEV;
	/**
	 * The default comparator returns true when the installed version code is below the minimum.
	 * Both values must be integer strings or parseInt throws.
	 */
	private PWAppKitVersionComparator mVersionComparator = new PWAppKitVersionComparator() {
		@Override
		public boolean isVersionHigherThanCurrentVersion(Context context,
				String minimumVersionCode) {
			String appVersionCode = VersionUtil.getAppVersionCode(context);
			int appVersion = Integer.parseInt(appVersionCode);
			int minVersion = Integer.parseInt(minimumVersionCode);
			
			// For example, app 12 and minimum 15 give true, meaning an upgrade is required.
			return appVersion < minVersion;
		}
	};
	/**
	 * Cache entries are keyed "config" plus the environment code, e.g. "configprod", so each
	 * environment keeps its own copy.
	 */
	private final static String PWAppKitPrefs = "PWAppKitPrefs";
	private final static String PWAppKitConfigCache = "config";
	
	/**
	 * Gets the class instance. If there is no instance, it will create one. It is recommended
	 * to use this method to obtain an instance of PWAppKit.
	 */
	public static PWAppKit getInstance() {
		if(mInstance == null) {
			mInstance = new PWAppKit();
		}
		return mInstance;
	}
	
	/**
	 * Use this method to set the current environment for this instance of PWAppKit.
	 * Choose an Environment from the Environment enum.
	 */
	public void setEnvironment(Environment env) {
		mEnvironment = env;
	}
	
	
	/**
	 * Sets the predicate for determining the retrieved version of the plugin item as greater than the current version
	 * @param comparator value
	 */
	public void setVersionComparator(PWAppKitVersionComparator comparator) {
		mVersionComparator = comparator;
	}

	
	/**
	 * Obtains the configuration from the server associated with the specified application package;
	 * stores the retrieved value; and responds to the listener describing result.
	 * @param context application context
	 * @param listener PWAppKit listener for handling result
	 */
	public void fetchConfiguration(Context context, PWAppKitListener listener){
		// This uses the instance comparator, either the default or the last one set.
		this.fetchConfiguration(context, listener, mVersionComparator);
	}	

	/**
	 * Obtains the configuration from the server associated with the specified application package;
	 * stores the retrieved value; and responds to the listener describing result. Changes the version test predicate
	 * before processing result. 
	 * @param context application context
	 * @param listener PWAppKit listener for handling result
	 * @param comparator object for determining version comparison status
	 */
	public void fetchConfiguration(Context context, PWAppKitListener listener, PWAppKitVersionComparator comparator) {
		PWConfigurationFetchTask fetchTask = new PWConfigurationFetchTask(context, listener, comparator);
		// The fetch runs on an AsyncTask, and the listener is called from onPostExecute on the
		// main thread.
		fetchTask.execute();
	}

	/**
	 * Returns a PWAppConfiguration object with the default environment configurations. 
	 * If the environment has been changed, it will return the PWAppConfiguration object
	 * with the new environmental configurations. This is a blocking method. Do not use on
	 * the main thread.
	 */
	public PWAppConfiguration getConfiguration(Context context) {
		PWAppKitAPI api = new PWAppKitAPI(context);
		// This is a network call that blocks the calling thread.
		Map<String, Object> plist = api.getConfiguration(context.getPackageName(), mEnvironment.getCode());
		PWAppConfiguration configuration = null;

		// A failed fetch or parse falls back to the last cached plist for this environment, and
		// gives null if none was ever cached.
		if (plist == null) {
			configuration = getCachedConfiguration(context);
		} else {
			cacheConfiguration(context, plist);
			configuration = new PWAppConfiguration(plist);
		}

		return configuration;
	}
	
	/**
	 * Stores the plist to shared preferences.  This is the state of the configuration
	 * the last time the class attempted to retrieve the configuration from the server.  
	 * @param context for shared preferences
	 * @param plist to cache
	 */
	private void cacheConfiguration(Context context, Map<String, Object> plist) {
		cacheConfiguration(context, plist, mEnvironment);
	}

	private void cacheConfiguration(Context context, Map<String, Object> plist, Environment env) {
		// The plist is stored as XML text because SharedPreferences cannot hold a map.
		String xml = Plist.toXml(plist);

		SharedPreferences prefs = context.getSharedPreferences(PWAppKitPrefs,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		
		e.putString(PWAppKitConfigCache + env.getCode(), xml);
		
		// commit writes synchronously, so this blocks until the preferences are saved.
		e.commit();
	}
	
	/**
	 * Returns the configuration as it would have been if retrieved
	 * from the server and cached.  You can use this to avoid having
	 * to invoke the network synchronously.
	 * 
	 * This is a blocking method and should not be called from the
	 * main thread.
	 * @return PWAppConfiguration
	 */
	public PWAppConfiguration getCachedConfiguration(Context context) {
		PWAppConfiguration configuration = null;
		SharedPreferences prefs = context.getSharedPreferences(PWAppKitPrefs, 
				Context.MODE_PRIVATE);
		// The key depends on the current environment, so switching environment reads a different
		// cache entry.
		String xml = prefs.getString(PWAppKitConfigCache + mEnvironment.getCode(), null);
		
		if (xml != null) {
			try {
				configuration = new PWAppConfiguration(Plist.fromXml(xml));
			} catch (XmlParseException e) {
				e.printStackTrace();
			}
		}
		
		return configuration;
	}

	/**
	 * Background operation for obtaining latest app configuration
	 * 
	 */
	class PWConfigurationFetchTask extends AsyncTask<Object, Integer, Map<String, Object>> {
		
		Context mContext;
		PWAppKitListener mListener;
		PWAppKitVersionComparator mVersionComparator;
		Environment mTaskEnvironment;

		public PWConfigurationFetchTask(Context context, PWAppKitListener listener,
				PWAppKitVersionComparator versionComparator) {
			mTaskEnvironment = mEnvironment;
			mContext = context;
			mListener = listener;
			mVersionComparator = versionComparator;
		}

		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			// The environment is the one that was current when the task was created.
			Map<String, Object> plist = new PWAppKitAPI(mContext).getConfiguration(mContext.getPackageName(), mTaskEnvironment.getCode());
			return plist;
		}

		
		@Override
		protected void onPostExecute(Map<String, Object> plist) {
			// A cancelled task or an absent listener skips everything, including caching the
			// fetched plist.
			if (!this.isCancelled() && mListener != null) {
				PWAppConfiguration configuration = null;
				
				if (plist == null) {
					configuration = getCachedConfiguration(mContext);
				} else {
					cacheConfiguration(mContext, plist, mTaskEnvironment);
					configuration = new PWAppConfiguration(plist);
				}
				
				if (configuration != null) {
					boolean forceUpgrade = false;
					
					// forceUpgrade stays false unless the configuration enables it and a
					// comparator is present.
					if (configuration.isForceUpgradeEnabled() && 
							mVersionComparator != null) {
						forceUpgrade = mVersionComparator.isVersionHigherThanCurrentVersion(mContext, configuration.getMinimumSupportedVersion());
					}
					
					mListener.onConfigurationFetched(configuration, forceUpgrade);
				} else {
					// This is reached only when the fetch failed and nothing was cached for this
					// environment.
					mListener.onConfigurationFetchFailed();
				}
			}
		}

	};
}
