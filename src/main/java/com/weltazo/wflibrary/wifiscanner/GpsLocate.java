package com.weltazo.wflibrary.wifiscanner;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 *         This class uses the LocationProvider class to get the current GPS
 *         location. getRawLocation() method of the class returns the raw
 *         values latitude and longitude. If location can't be retrieved in 10
 *         seconds(fetch by using default or Null value) it returns null. The
 *         returned values are of Location class type with getLatitude() and
 *         getLongitude() method.
 */

public class GpsLocate
{

	private static final String LOG_TAG = "GPSLocate.java";

	private volatile LocationContainer locationContainer;

	private LocationProvider locationProvider;

	private Application context;

	public GpsLocate(Application context)
	{
		// the provider needs the context to obtain its LocationManager
		this.context = context;
		// The provider thread creates locationContainer only once it runs, so it is still null
		// right after construction.
		locationProvider = new LocationProvider();
		locationProvider.start();
	}

	private LocationManager getLocationManager()
	{
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Class: LocationContainer Function: It contains the final value of
	 * location returned. Implementation: It waits for the location objected
	 * assigned to null using object's waiting time 10 seconds. If the object is
	 * updated earliar than 10 sec, notifyAll() call is issued and it return the
	 * new location object, else with default value.
	 */
	private class LocationContainer
	{

		/**
		 * Ten minutes in milliseconds (600,000); an older last-known fix leads to a wait for a
		 * fresh one.
		 */
		private static final int MAX_OLD_LOCATION_AGE = 1000 * 60 * 10;

		private Location location = null;

		private Object locationLock = new Object();

		/**
		 * Holds this container's monitor so getLastKnownLocation may call wait, which releases it
		 * so setLocation can deliver a fix. Both methods lock this first, then locationLock.
		 */
		private synchronized Location getLocation()
		{

			boolean haveLocation = false;

			// TODO: Add timeout for location wait
			synchronized (locationLock)
			{
				if (location != null)
				{
					haveLocation = true;
				}
			}

			if (!haveLocation)
				return getLastKnownLocation();
			return location;
		}

		private Location getLastKnownLocation()
		{
			LocationManager locationManager = getLocationManager();
			Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Falls back to the network provider's last fix when GPS has none.
			if (lastKnownLocation == null)
			{
				lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (lastKnownLocation == null || System.currentTimeMillis() - lastKnownLocation.getTime() > MAX_OLD_LOCATION_AGE)
			{
				try
				{
					// wait to allow GPS to check location
					this.wait(10000);
				} catch (InterruptedException e)
				{
					// do nothing
				}

			}
			// A fix delivered during the wait takes precedence; otherwise the last-known fix is
			// used even if stale, and null is returned when neither exists.
			synchronized (locationLock)
			{
				if (location == null)
				{
					location = lastKnownLocation;
				}
			}
			return location;
		}

		/**
		 * Synchronized method This method sets the location object and
		 * notifyAll() all the threads waiting on Location object
		 * 
		 */
		protected synchronized void setLocation(Location location)
		{
			synchronized (locationLock)
			{
				this.location = location;
				// Wakes a getLastKnownLocation call waiting up to 10 s; notifyAll needs this
				// monitor, which the synchronized method holds.
				notifyAll();
			}
		}
	}

	/**
	 * Class: LocationProvider Function: This is responsible to create a Looper
	 * object and setup a LocationManager object and implement LocationListner
	 * to get callback. Implementation: Constructor of
	 * LocationProvider(setup.locationProvider) start the thread. run() method
	 * set Looper in thread by Looper.myLooper() and update
	 * LocationObject(object=new LocationContainer) and set locationListener.
	 * Wait until callback is issued inside this thread. onLocationChanged() is
	 * the callback method inside locationListner which set location value to
	 * location container and close the thread by calling cleanUp().
	 * 
	 */
	private class LocationProvider extends Thread
	{

		private Looper gpsLooper;

		private LocationListener locationListener;

		private boolean cleanedUp = false;

		private LocationManager locationManager;

		LocationProvider()
		{
			locationManager = getLocationManager();
		}

		@Override
		public void run()
		{
			// The looper makes the listener's callbacks arrive on this thread; loop() blocks until
			// cleanUp quits it.
			Looper.prepare();
			gpsLooper = Looper.myLooper();

			locationContainer = new LocationContainer();

			locationListener = new LocationListener()
			{

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{					
				}

				@Override
				public void onProviderEnabled(String provider)
				{
				}

				@Override
				public void onProviderDisabled(String provider)
				{
				}

				@Override
				public void onLocationChanged(android.location.Location location)
				{

					locationContainer.setLocation(location);
					// Only the first fix is kept: updates are removed and the looper quit, which
					// ends this thread.
					cleanUp();
					
				}
			};
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// Updates at most every 60 s or 10 m; the network provider is used only when GPS
				// is disabled.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
			} else
			{
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, locationListener);
			}

			Looper.loop();

		}

		public synchronized void cleanUp()
		{
			// The flag makes repeated calls, as from finalize after a fix, do nothing.
			if (!cleanedUp)
			{
				locationManager.removeUpdates(locationListener);
				gpsLooper.quit();
				cleanedUp = true;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			locationProvider.cleanUp();
		} finally
		{
			super.finalize();
		}
	}

	// TODO: implement while using callbacks
	private class GetFix implements Callable<Location>
	{
		@Override
		public Location call() throws Exception
		{
			// Polls every 20 ms until the provider thread has created the container.
			while (locationContainer == null)
				Thread.sleep(20);
			Location gpsFix = locationContainer.getLocation();
			return gpsFix;
		}
	}

	/**
	 * Function: Return raw latitude and longitude values of the current GPS
	 * location.
	 * 
	 * 
	 * @return value of Location object of class android.location.Location type
	 */
	public Location getRawLocation()
	{
		Location result = null;
		ExecutorService executor = Executors.newFixedThreadPool(1);
		Future<Location> gpsFuture = executor.submit(new GetFix());
		if (gpsFuture != null)
		{
			try
			{				
				// Blocks until GetFix returns a fix or null; interruption or a failure in GetFix
				// also yields null.
				result = gpsFuture.get();
			} catch (InterruptedException | ExecutionException e)
			{			
			}
		}		
		executor.shutdownNow();
		return result;
	}

}
