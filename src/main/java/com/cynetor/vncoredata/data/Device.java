/*
 * Gives app code one place for device state: a singleton built from the Application, plus static
 * helper classes for camera flash, brightness, app settings screens, Bluetooth and location.
 * initInstance must run first, because most static helpers read m_Context and only the constructor
 * sets it. When an activity starts, three broadcast receivers are registered on it. They pass
 * location-permission results, Bluetooth state changes and location provider changes to
 * Device.Listener callbacks by method name, and onStop unregisters them. Window brightness changes
 * made through SystemSettings are reported the same way.
 */
package com.cynetor.vncoredata.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Device extends DataActivity
{
	/**
	 * Intent action LocationPermissionReceiver listens for; the broadcast must carry an int extra
	 * named permissionGranted.
	 */
	public static final String LOCATION_PERMISSION_REQUEST = "com.cynetor.vncoredata.data.LOCATION_PERMISSION_REQUEST";

	/**
	 * Static so the nested static helper classes can reach it; each constructor call sets it and
	 * nothing clears it, so it outlives clearInstance.
	 */
	protected static Application m_Context;
	/**
	 * Replaced by each initInstance call; getInstance returns null before the first call and after
	 * clearInstance, which callers such as setWindowBrightness check for.
	 */
	protected static Device g_Instance = null;

	/**
	 * Builds a new Device on every call, replacing any earlier instance rather than reusing it.
	 */
	public static Device initInstance(Application context)
	{
		g_Instance = new Device(context);
		return g_Instance;
	}

	public static void clearInstance()
	{
		g_Instance = null;
	}

	public static Device getInstance()
	{
		return g_Instance;
	}

	public Device(Application context)
	{
		super(context);

		m_Context = context;
	}

	@Override
	protected Class<Listener> getListenerClass() { return Listener.class; }

	/**
	 * Each method name here matches a string passed to notifyListenersOnUiThread in this class, so
	 * the two must be kept in step; the empty bodies let a subclass override only the events it
	 * cares about.
	 */
	public static class Listener extends DataActivity.Listener
	{
		public void onLocationPermissionGranted() {}

		public void onBluetoothStatusChanged() {}

		public void onLocationOnOffStatusChanged() {}

		public void onBrightnessStatusChanged() {}
	}

	@Override
	public void activate()
	{
		super.activate();
	}

	@Override
	public void deactivate()
	{
		super.deactivate();
	}

	/**
	 * Tri-state int codes for checks that cannot be answered on every platform version, as
	 * returned by hasPermanentMenuKey.
	 */
	public static class Result
	{
		public static int False = 0;
		public static int True = 1;
		public static int Unknown = -1;
	}

	/**
	 * Reports AccessibilityManager.isEnabled, which is true when any accessibility service is on,
	 * not only a screen reader.
	 */
	public boolean hasVoiceOverEnabled()
	{
		AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean result = am.isEnabled();
		return result;
	}

	/**
	 * Chooses the answer by API level: 10 or lower gives True, 11 to 13 give Unknown, and 14 and
	 * up ask ViewConfiguration, but still give Unknown if m_Context is not set yet. For example,
	 * SDK 12 returns -1.
	 */
	@SuppressLint("NewApi")
	public static int hasPermanentMenuKey()
	{
		return (Build.VERSION.SDK_INT <= 10) ? Result.True: (14 <= Build.VERSION.SDK_INT && m_Context != null) ? ViewConfiguration.get(m_Context).hasPermanentMenuKey() ? Result.True : Result.False : Result.Unknown;
	}

	/**
	 * Builds a name-based (MD5, version 3) UUID from the UTF-8 bytes of
	 * Settings.Secure.ANDROID_ID, so the same ANDROID_ID always yields the same string. Any
	 * exception, such as a null m_Context or a missing ANDROID_ID, is logged and an empty string
	 * is returned.
	 */
	public static String getDeviceUUID()
	{
		String deviceId = "";
		try
		{
			UUID uuid = UUID.nameUUIDFromBytes(android.provider.Settings.Secure.getString(m_Context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).getBytes("utf8"));
			deviceId = uuid.toString();

		}
		catch (Exception e)
		{
			Log.d("DeviceData", "UUID.nameUUIDFromBytes failed: "+e.toString());
		}
		return deviceId;
	}

	/**
	 * Receivers are bound to the started activity; onStop removes them before the superclass stop
	 * runs, the reverse of this order.
	 */
	@Override
	public void onStart(Activity activity)
	{
		super.onStart(activity);

		registerReceivers(activity);
	}

	@Override
	public void onStop(Activity activity)
	{
		unregisterReceivers(activity);

		super.onStop(activity);
	}

	/**************************** Receiver Starts****************************/

	private BroadcastReceiver m_LocationPermissionReceiver;
	private BroadcastReceiver m_BluetoothReceiver;
	private BroadcastReceiver m_ProviderChangedReceiver;

	/**
	 * Each call creates fresh receiver objects and keeps them in the fields, so
	 * unregisterReceivers must get the same activity to remove them.
	 */
	public void registerReceivers(Activity activity)
	{
		activity.registerReceiver(m_LocationPermissionReceiver = new LocationPermissionReceiver(), new IntentFilter(LOCATION_PERMISSION_REQUEST));

		activity.registerReceiver(m_BluetoothReceiver = new BluetoothReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		activity.registerReceiver(m_ProviderChangedReceiver = new ProviderChangedReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	/**
	 * The fields are not reset after removal. An IllegalArgumentException from the platform, such
	 * as for a receiver not registered on this activity, is printed instead of thrown.
	 */
	public void unregisterReceivers(Activity activity)
	{
		try
		{
			if (m_LocationPermissionReceiver != null)
			{
				activity.unregisterReceiver(m_LocationPermissionReceiver);
			}
			if (m_BluetoothReceiver != null)
			{
				activity.unregisterReceiver(m_BluetoothReceiver);
			}
			if (m_ProviderChangedReceiver != null)
			{
				activity.unregisterReceiver(m_ProviderChangedReceiver);
			}
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	public class LocationPermissionReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Bundle extras = intent.getExtras();
			if (action.equals(LOCATION_PERMISSION_REQUEST))
			{
				// Any value other than PERMISSION_GRANTED notifies nobody.
				if (extras.getInt("permissionGranted") == PackageManager.PERMISSION_GRANTED)
				{
					notifyListenersOnUiThread("onLocationPermissionGranted");
				}
			}

		}

	}

	/**
	 * ACTION_STATE_CHANGED fires on every adapter transition, including the turning-on and
	 * turning-off steps, and the new state is not passed on, so listeners must read it themselves,
	 * for example through Bluetooth.isBluetoothOn.
	 */
	public class BluetoothReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				notifyListenersOnUiThread("onBluetoothStatusChanged");
			}
		}
	}

	/**
	 * PROVIDERS_CHANGED_ACTION covers every location provider, not only GPS, so a notification
	 * does not mean Location.isLocationServicesOn changed.
	 */
	public class ProviderChangedReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION))
			{
				notifyListenersOnUiThread("onLocationOnOffStatusChanged");
			}

		}

	}

	/****************************
	 * Device Camera Feature class
	 ****************************/
	public static class Camera
	{
		/**
		 * Shared by turnOnFlashLight and turnOffFlashLight; it is non-null only while the torch
		 * holds the camera.
		 */
		static android.hardware.Camera cam;

		/**
		 * Holds the pending automatic turn-off; its thread calls turnOffFlashLight, so cam is also
		 * touched from that thread.
		 */
		static Timer flashTimer;

		/**
		 * Opens the default camera, sets torch mode and starts the preview to light the flash,
		 * then schedules turnOffFlashLight after duration milliseconds. Devices without a flash
		 * get no action. A failure while opening or configuring releases whatever camera was
		 * opened.
		 */
		public static void turnOnFlashLight(int duration)
		{
			boolean hasCamera= m_Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if(hasCamera)
			{
				// Cancels a pending turn-off from an earlier call so it cannot release the camera
				// opened below, and releases the earlier camera now.
				if (flashTimer != null)
				{
					flashTimer.cancel();
					turnOffFlashLight();
				}

				try
				{
					cam = android.hardware.Camera.open();
					android.hardware.Camera.Parameters p = cam.getParameters();
					p.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();

					// A new Timer is needed on each call because a cancelled Timer cannot schedule
					// again.
					flashTimer = new Timer();

					flashTimer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							turnOffFlashLight();
						}
					}, duration);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					turnOffFlashLight();
				}
			}

		}

		/**
		 * Stops the preview and releases the camera so it can be opened again; clearing cam makes
		 * a second call do nothing.
		 */
		public static void turnOffFlashLight()
		{
			boolean hasCamera= m_Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if(hasCamera)
			{
				try
				{
					if (cam != null)
					{
						cam.stopPreview();
						cam.release();
						cam = null;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/****************************
	 * Device SystemSettings class
	 ****************************/
	public static class SystemSettings
	{
		/**
		 * Top of the 0 to 255 system brightness scale, used to convert to and from the 0.0 to 1.0
		 * window scale.
		 */
		public static final int BRIGHTNESS_MAX_VALUE = 255;

		/**
		 * Reads the global system setting, not this app's window; returns -1 when the setting is
		 * missing.
		 */
		public static int getSystemBrightness()
		{
			int brightness = -1;
			try
			{
				brightness = android.provider.Settings.System.getInt(m_Context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			}
			catch (android.provider.Settings.SettingNotFoundException e)
			{
			}
			return brightness;
		}

		/**
		 * Converts the window's 0.0 to 1.0 override to the 0 to 255 scale, truncating, so 0.5
		 * gives 127. A window with no override keeps screenBrightness at -1.0, which returns -255.
		 */
		public static int getCurrentBrightness(Activity activity)
		{
			Window window = activity.getWindow();
			WindowManager.LayoutParams layoutpars = window.getAttributes();
			float currentBrightness = layoutpars.screenBrightness;
			return (int) (currentBrightness * BRIGHTNESS_MAX_VALUE);
		}

		/**
		 * Changes only this activity's window, not the system setting: 128 becomes 128/255, about
		 * 0.502. Listeners are notified only when a Device instance exists.
		 */
		public static void setWindowBrightness(Activity activity, int brightness)
		{
			Window window = activity.getWindow();
			WindowManager.LayoutParams layoutpars = window.getAttributes();
			float newValue = brightness / (float) BRIGHTNESS_MAX_VALUE;
			layoutpars.screenBrightness = newValue;
			window.setAttributes(layoutpars);
			if(Device.getInstance()!=null)
				Device.getInstance().notifyListenersOnUiThread("onBrightnessStatusChanged");
		}

		/**
		 * A missing setting counts as automatic, since the flag starts true and only a readable
		 * non-automatic mode clears it.
		 */
		public static boolean isAutomaticBrightness()
		{
			boolean automatic = true;

			try
			{
				int brightnessMode = android.provider.Settings.System.getInt(m_Context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
				if (brightnessMode != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
				{
					automatic = false;
				}
			}
			catch (android.provider.Settings.SettingNotFoundException e)
			{
			}
			return automatic;
		}
		/**
		 * Both the default and the explicit enabled states count as enabled; any exception,
		 * including one for an unknown package, yields false.
		 */
		public static boolean isApplicationEnabled(String packageName)
		{
			boolean enabled= false;
			try
			{
				PackageManager pm= m_Context.getPackageManager();
				int enabledValue= pm.getApplicationEnabledSetting(packageName);
				enabled= (enabledValue!= PackageManager.COMPONENT_ENABLED_STATE_DISABLED && enabledValue!= PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
			}
			catch(Exception e)
			{
			}
			return enabled;
		}

		/**
		 * FLAG_ACTIVITY_NEW_TASK is needed because m_Context is an Application, not an Activity.
		 * If the detail screen cannot be found, the list of all applications opens instead.
		 */
		public static void openApplicationDetailSettings(String packageName)
		{
			try
			{
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:" + packageName);
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent);

			}
			catch (ActivityNotFoundException e)
			{
				// if the application intent not found open all applications settings
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intent);
			}
		}
	}

	/****************************
	 * Device Bluetooth Feature class
	 ****************************/
	public static class Bluetooth
	{
		/**
		 * getDefaultAdapter returns null on devices without Bluetooth, which is reported as off.
		 */
		public static boolean isBluetoothOn()
		{
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null)
			{
				return mBluetoothAdapter.isEnabled();
			}
			return false;
		}

		/**
		 * Below API 21 (Lollipop) this returns false without asking the package manager, even
		 * where the hardware supports LE.
		 */
		public static boolean isBluetoothLESupported()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				return m_Context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			}
			return false;
		}

		/**
		 * Any failure to start the settings screen is printed and the call returns normally.
		 */
		public static void openBluetoothSettings()
		{
			try
			{
				Intent intentBluetooth = new Intent();
				intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				intentBluetooth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intentBluetooth);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static class Location
	{
		/**
		 * Checks only the GPS provider, so location from the network alone reads as off; any
		 * exception, such as a null m_Context, also gives false.
		 */
		public static boolean isLocationServicesOn()
		{
			boolean on = false;
			try
			{
				LocationManager lm = (LocationManager) m_Context.getSystemService(Context.LOCATION_SERVICE);
				on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

			}
			catch (Exception e)
			{

			}
			return on;
		}

		public static void openLocationSettings()
		{
			try
			{
				Intent intentLocation = new Intent();
				intentLocation.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intentLocation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				m_Context.startActivity(intentLocation);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}



}
