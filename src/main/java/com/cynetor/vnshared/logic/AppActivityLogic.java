/*
 * Passes each activity lifecycle callback to a fixed sequence of receivers: the core activity
 * logic first, then the location service and core UI singletons, and then the Events and
 * ParkingLots singletons. Each instance is built with the Application and owns one
 * CoreAppActivityLogic for its whole lifetime, which other code reaches through the getter. A
 * running count of started activities decides when the shared video setup is released.
 */
package com.cynetor.vnshared.logic;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vnlocationservice.LocationServiceModule;
import com.cynetor.vnshared.data.events.Events;
import com.cynetor.vnshared.data.parking.ParkingLots;
import com.cynetor.vnshared.ui.controls.VideoBase;

public class AppActivityLogic
{
	
	/**
	 * Created in the constructor and kept for the object's lifetime; constructing it registers its
	 * status listeners straight away.
	 */
	private CoreAppActivityLogic				coreAppActivityLogic;
	private Application appContext;
	/**
	 * Starts minus stops across all activities, counted apart from the core logic's own count;
	 * e.g. two starts and one stop leave 1.
	 */
	private int startedActivities;
	
	public AppActivityLogic(Application context)
	{
		appContext =context;
		coreAppActivityLogic = new CoreAppActivityLogic(appContext);
	}
	
	public CoreAppActivityLogic getCoreAppActivityLogic()
	{
		return coreAppActivityLogic;
	}
	
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		// The core logic runs first, so stored environment, user and data-activity state is
		// already loaded when the modules below get onCreate.
		coreAppActivityLogic.onActivityCreate(activity);
		LocationServiceModule.getInstance().onCreate(activity);
		CoreUIModule.getInstance().onCreate(activity);
		
		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onCreate(activity);
		parkingLots.onCreate(activity);
	}
	
	public void onDestroy(Activity activity)
	{
		coreAppActivityLogic.onActivityDestroy(activity);
		LocationServiceModule.getInstance().onDestroy(activity);
		CoreUIModule.getInstance().onDestroy(activity);

		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onDestroy(activity);
		parkingLots.onDestroy(activity);
	}

	public void onStart(Activity activity)
	{
		// VideoBase is set up on every start and torn down only when the last started activity stops.
		startedActivities++;
		VideoBase.init(activity);
		coreAppActivityLogic.onActivityStart(activity);
		LocationServiceModule.getInstance().onStart(activity);
		CoreUIModule.getInstance().onStart(activity);
		
		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onStart(activity);
		parkingLots.onStart(activity);
	}
	
	public void onStop(Activity activity)
	{
		// Decremented before any receiver hears of the stop, so VideoBase is released first; e.g.
		// with two activities started, the first stop leaves 1 and keeps it, the second leaves 0
		// and calls deinit.
		startedActivities--;
		if (startedActivities == 0)
		{
			VideoBase.deinit();
		}
		coreAppActivityLogic.onActivityStop(activity);
		LocationServiceModule.getInstance().onStop(activity);
		CoreUIModule.getInstance().onStop(activity);
		
		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onStop(activity);
		parkingLots.onStop(activity);
	}
	
	public void onPause(Activity activity)
	{
		coreAppActivityLogic.onActivityPause(activity);
		LocationServiceModule.getInstance().onPause(activity);
		CoreUIModule.getInstance().onPause(activity);
		
		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onPause(activity);
		parkingLots.onPause(activity);
	}
	
	public void onResume(Activity activity)
	{
		coreAppActivityLogic.onActivityResume(activity);
		LocationServiceModule.getInstance().onResume(activity);
		CoreUIModule.getInstance().onResume(activity);
		
		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onResume(activity);
		parkingLots.onResume(activity);
	}

	public void onLowMemory(Activity activity)
	{
		coreAppActivityLogic.onActivityLowMemory(activity);
		LocationServiceModule.getInstance().onLowMemory(activity);
		CoreUIModule.getInstance().onLowMemory(activity);

		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onLowMemory(activity);
		parkingLots.onLowMemory(activity);
	}

	/**
	 * Does nothing: no receiver gets the saved state from here.
	 */
	public void onSaveInstanceState(Activity activity, Bundle outState)
	{
		
	}
	
	/**
	 * The core logic and the location and UI modules are skipped here; only Events and ParkingLots
	 * receive the result.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		Events events = Events.getInstance();
		ParkingLots parkingLots = ParkingLots.getInstance(); 
		
		events.onActivityResult(activity, requestCode, resultCode, data);
		parkingLots.onActivityResult(activity, requestCode, resultCode, data);
	}
}
