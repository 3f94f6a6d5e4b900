/*
 * Keeps app-wide foreground state and drives the startup of shared data: every data activity in
 * the DataActivities set gets its lifecycle calls, storage loads, online setup, reloads and clears
 * from here. A started-activity count turns per-activity callbacks into app-level ones, so start
 * and stop reach the data activities only on the first start and the last stop. Startup is a gated
 * chain: connectivity, then environments and the required-version check, then the user, then the
 * data activities. The constructor registers a listener that reruns that chain on any status
 * change, and a WebSocket listener that restarts everything when the environment is updated.
 */
package com.cynetor.vnshared.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.cynetor.vncoredata.data.AppActivity;
import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoredata.data.DataActivities;
import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.data.Environments;
import com.cynetor.vncoredata.data.Settings;
import com.cynetor.vncoredata.data.Storage;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.WebSocketActivity;
import com.cynetor.vncoredata.utils.Utils;

import java.util.HashSet;

public class CoreAppActivityLogic 
{
	private Application	appContext;
	
	public CoreAppActivityLogic(Application context)
	{
		appContext = context;
		// Because this runs in the constructor, status changes from connectivity, environments or
		// the user can run processStartup before any activity exists.
		connect();
	}
	
	public void onActivityCreate(Activity activity)
	{
		// Runs on every activity creation, not only the first, reloading environment, user and
		// every data activity from storage.
		firstStartup();
		
		onCreate(activity);
	}

	public void onActivityDestroy(Activity activity)
	{
		onDestroy(activity);
	}

	public void onActivityStart(Activity activity)
	{
		// Only the step from zero started activities to one passes onStart on; e.g. starting a
		// second activity while one is visible only raises the count to 2.
		if (m_ActivitiesCount == 0)
		{
			onStart(activity);
		}

		m_ActivitiesCount++;
	}

	public void onActivityStop(Activity activity)
	{
		// The guard keeps the count at zero for an unmatched stop, and onStop reaches the data
		// activities only when the count drops to zero.
		if (m_ActivitiesCount > 0)
		{
			m_ActivitiesCount--;

			if (m_ActivitiesCount == 0)
			{
				onStop(activity);
			}
		}
	}

	public void onActivityResume(Activity activity)
	{
		// Acts only when exactly one activity is started. With two or more started, for example
		// during a transition between activities, resume only records the foreground activity.
		if (m_ActivitiesCount == 1)
		{
			m_ForegroundActivity = activity;

			// elapsedRealtime counts milliseconds since boot, including deep sleep, so background
			// time is measured even while the device sleeps.
			long currentTime = SystemClock.elapsedRealtime();
			long inactiveTime = 0;
			// m_StoppedAt is -1 until a pause records a time, so a first resume, or a clock value
			// at or before the stop time, leaves inactiveTime at 0.
			if ((0 < m_StoppedAt) && (m_StoppedAt < currentTime))
			{
				// Integer division to whole seconds; e.g. stopped at 100000 ms and resumed at
				// 400000 ms gives 300, which, while online, is under the default 1800 and takes
				// the middle branch.
				inactiveTime = (currentTime - m_StoppedAt) / 1000;
			}

			// Default stale time in seconds when no environment is loaded
			long staleTime = 1800;
			// Once an environment is loaded, its background stale time replaces the default and is
			// compared directly with the seconds computed above.
			if (Environments.getInstance().getEnvironment() != null)
			{
				staleTime = Environments.getInstance().getEnvironment().getBackgroundStaleTime();
			}
			
			// Zero covers a first resume and any pause under one second, because division
			// truncates (800 ms gives 0); both reload stored state and run startup.
			if (inactiveTime == 0)
			{
				firstStartup();
				startup();
			}
			else if ((inactiveTime < staleTime) && (Connectivity.getInstance().isOnline() == true))
			{
				// Reload only the activities that ended in an error state
				HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		        for(AppActivity activity1 : activities)
		        {
		        	// Only DataActivity instances are checked; other AppActivity types in the set
		        	// are left as they are.
		        	if (activity1 instanceof DataActivity && ((DataActivity)activity1).getStatus() == 4) activity1.reload();
				}
				
				startup();
			}
			else
			{
				// Reached when the stale time has passed or the device is offline: every data
				// activity is reloaded before startup runs.
				reload();
				startup();
			}

			// Reset the stoppedAt time since we resumed
			m_StoppedAt = -1;

			// onResume repeats the single-activity check, which holds here, so every data activity
			// gets onResume after startup has run.
			onResume(activity);
		}
		else if (m_ActivitiesCount > 1)
		{
			// The resumed activity becomes the foreground one and the stop time is cleared, so a
			// later single-activity resume computes inactiveTime 0 and runs the full storage load
			// and startup.
			m_ForegroundActivity = activity;
			m_StoppedAt = -1;
		}
	}

	public void onActivityPause(Activity activity)
	{
		// Pauses with more than one activity started are ignored; foreground state and stop time
		// change only when one activity is started.
		if (m_ActivitiesCount == 1)
		{
			// Clearing it makes getIsForeground return false and keeps processStartup from opening
			// the store page.
			m_ForegroundActivity = null;

			// Record the time we were stopped
			m_StoppedAt = SystemClock.elapsedRealtime();

			onPause(activity);
		}
	}
	
	public void onActivityLowMemory(Activity activity)
	{
		onLowMemory(activity);
	}
	
	/**
	 * Unlike firstStartup, this loads only the data activities, not environments or the user.
	 */
	public void initFromStorage()
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
        for(AppActivity activity : activities)
        {
			activity.initFromStorage();
		}
	}
	
	public void initOnline(boolean online)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.initOnline(online);
		}
	}
	
	public void refresh()
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.refresh();
		}
	}
	
	public void clear()
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.clear();
		}
	}
	
	public void reload()
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.reload();
		}
	}
	
	public void onCreate(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
        for(AppActivity activity : activities)
        {
			activity.onCreate(aActivity);
		}
	}
	
	public void onDestroy(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.onDestroy(aActivity);
		}
	}

	public void onStart(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.onStart(aActivity);
		}
	}

	public void onStop(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.onStop(aActivity);
		}
	}
	
	/**
	 * Checks the count itself, so a direct call with zero or several started activities does
	 * nothing.
	 */
	public void onResume(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		if (m_ActivitiesCount == 1)
		{
			for(AppActivity activity : activities)
			{
				activity.onResume(aActivity);
			}
		}
	}

	public void onPause(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.onPause(aActivity);
		}
	}
	
	/**
	 * Low memory clears every data activity rather than passing on a low-memory call.
	 */
	public void onLowMemory(Activity aActivity)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity : activities)
		{
			activity.clear();
		}
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
	{
		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
		for(AppActivity activity1 : activities)
		{
			activity1.onActivityResult(activity, requestCode, resultCode, intent);
		}
	}
	
	public void firstStartup()
	{
		Environments.getInstance().initFromStorage();
		User.getInstance().initFromStorage();

		// Get Active Activities
		HashSet<AppActivity> active = DataActivities.getInstance().m_Activities;

		// Initialize them with data from storage
        for(AppActivity activity : active)
        {
        	activity.initFromStorage();
		}
	}
	
	/**
	 * m_InStartup makes a nested call to startup during a running pass return at once; the status
	 * listener calls processStartup directly and is not gated by this flag.
	 */
	public void startup()
	{
		if (m_InStartup == false)
		{
			m_InStartup = true;
	
			processStartup();
	
			m_InStartup = false;
		}
	}
	
    /**
     * Each stage returns early until it is ready; since every status change of connectivity,
     * environments or the user reruns this method, the chain moves forward one stage at a time as
     * those objects report.
     */
    protected void processStartup()
	{
		if (Connectivity.getInstance() != null)
		{
			// With status 0 verify is called first; a status of 2 afterwards ends the pass before
			// anything else loads.
			if (Connectivity.getInstance().getStatus() == 0)
			{
				Connectivity.getInstance().verify();
			}
			
			if (Connectivity.getInstance().getStatus() == 2)
			{
				return;
			}
		}
		
		// Read after the verify call; the same value goes to the environment, user and every data
		// activity initialised below.
		boolean online = ((Connectivity.getInstance() != null) && Connectivity.getInstance().isOnline());

		if (Environments.getInstance() != null)
		{
			if (Environments.getInstance().canLoad() == true)
			{
				// Statuses 3 and 4 go on to the version check; any other status starts an
				// environment load and ends this pass, leaving the user and data activities for a
				// later status change.
				if ((Environments.getInstance().getStatus() == 3) || (Environments.getInstance().getStatus() == 4))
			    {
					String applicationVersion = Settings.getInstance().getApplicationVersion();
					Environments.Environment env = Environments.getInstance().getEnvironment();
					String minimumVersion = env != null ? env.getRequiredVersion() : null;
					// A positive result ends the pass before the user or data activities are
					// touched, whether or not the store page is opened.
					int versionCompare = Utils.Str.compareVersion(applicationVersion, minimumVersion);
			        if (versionCompare > 0)
			        {
			        	// App is outdated: send the user to the store if no upgrade button is configured
			        	if (env != null)
			        	{
			        		String playStoreUrl = env.getPlayStoreUrl();
			        		// The store intent is started from the foreground activity, so nothing
			        		// opens while the app has none.
			        		if (env.getPlayStoreUrl() != null && env.getUpgrateButtonText() == null)
			        		{
			        			if (m_ForegroundActivity != null)
			        			{
			        				m_ForegroundActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl)));
			        			}
			        		}
			        	}
			        	return;
			        }
			    }
				else
				{
					Environments.getInstance().initOnline(online);
					return;
				}
			}
			else
			{
				// When environments cannot load, the pass stops here and the user is not
				// initialised.
				return;
			}
		}
		
		if (User.getInstance() != null)
		{
			// User setup runs on every pass that gets this far; only user status 3 lets the data
			// activities be initialised.
			User.getInstance().initOnline(online);
			
			if (User.getInstance().getStatus() != 3)
			{
				return;
			}
		}

		HashSet<AppActivity> activities = DataActivities.getInstance().m_Activities;
        for(AppActivity activity : activities)
        {
			activity.initOnline(online);
		}
	}
    
    
    /**
     * Order matters: data activities are cleared, then settings and storage are reset, and only
     * then does startup run against the reset state.
     */
    public void restart()
    {
    	// Clear ourself
    	clear();
    	// Clear Settings
		if (Settings.getInstance() != null)
		{
			Settings.getInstance().reset();
		}
    	// Clear Storage
		if (Storage.getInstance() != null)
		{
			Storage.getInstance().reset();
		}
    	
    	startup();
    }
    
    /**
     * True from a resume until a pause with one activity started.
     */
    public boolean getIsForeground()
	{
		return m_ForegroundActivity != null;
	}
    
	public void onGCMMessageReceived(Bundle dataBundle)
    {  
		HashSet<AppActivity> active = DataActivities.getInstance().m_Activities;
        for(AppActivity activity : active)
        {
        	activity.onGCMMessageReceived(dataBundle);
		}
    }
	
    /**
     * Called by the constructor; a singleton that is null at that moment is skipped and never
     * registered later by this class.
     */
    public void connect()
    {
		if (Connectivity.getInstance() != null)
		{
			Connectivity.getInstance().addListener(m_DataActivityListener);
		}
		if (Environments.getInstance() != null)
		{
			Environments.getInstance().addListener(m_DataActivityListener);
		}

		if (User.getInstance() != null)
		{
			User.getInstance().addListener(m_DataActivityListener);
		}
		
		if (WebSocketActivity.getInstance() != null)
		{
			WebSocketActivity.getInstance().addListener(m_GameActivityListener);
		}
    }

    private void disconnect()
    {
		if (Connectivity.getInstance() != null)
		{
			Connectivity.getInstance().removeListener(m_DataActivityListener);
		}
		if (Environments.getInstance() != null)
		{
			Environments.getInstance().removeListener(m_DataActivityListener);
		}
		
		if (User.getInstance() != null)
		{
			User.getInstance().removeListener(m_DataActivityListener);
		}
		
		if (WebSocketActivity.getInstance() != null)
		{
			WebSocketActivity.getInstance().removeListener(m_GameActivityListener);
		}
    }
    
    /**
     * Shared by connectivity, environments and the user, so a status change in any of them reruns
     * processStartup.
     */
    DataActivity.Listener m_DataActivityListener = new DataActivity.Listener()
	{
		@Override
		public void onStatusChanged()
		{
			processStartup();
		}
	};

	/**
	 * An environment update from the WebSocket clears data and resets settings and storage through
	 * restart.
	 */
	WebSocketActivity.Listener m_GameActivityListener = new WebSocketActivity.Listener()
    {
        @Override
        public void onEnvironmentUpdated()
        {
        	restart();
        }
	};
	
	/**
	 * -1 means no pause recorded; otherwise the elapsedRealtime in milliseconds of the last
	 * single-activity pause.
	 */
	protected  long                         m_StoppedAt = -1;
	/**
	 * Changed only by onActivityStart and onActivityStop; the stop guard keeps it from going below
	 * zero.
	 */
	protected  int                          m_ActivitiesCount = 0;
	/**
	 * Set on resume and cleared on a single-activity pause; also the activity used to open the
	 * store page.
	 */
	protected  Activity                     m_ForegroundActivity = null;
	
    protected long m_BackgroundTimeout = 1800000; // Pause Timeout: 30 minutes = 30 * 60 * 1000 (1000 = 1sec)
    
	private boolean                         m_InStartup = false;	
}
