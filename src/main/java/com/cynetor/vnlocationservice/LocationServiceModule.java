package com.cynetor.vnlocationservice;

import android.app.Activity;
import android.app.Application;

import com.cynetor.vncoredata.BaseModule;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnlocationservice.venues.Venues;

import java.util.Map;

/**
 * Module entry point that routes events and activity lifecycle callbacks to the location-service
 * singletons. initInstance builds either this class or a subclass named by the core data service,
 * reflectively. notifyModuleForEvent maps two string events onto Analytics. The lifecycle
 * overrides forward each callback to Stadium, CoreLocationManager, Venues, Analytics and
 * IPAddresses in that order. Every one of those singletons must already exist, because their
 * getInstance results are dereferenced directly.
 */
public class LocationServiceModule extends BaseModule {

    protected static LocationServiceModule g_Instance = null;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public LocationServiceModule(Application application) {
        super("locationservice", application);
    }

    public static LocationServiceModule initInstance(Application application) {
        LocationServiceModule module;
        try {
            String className = CoreDataModule.getInstance().getCoreDataService().locationServiceModuleClassName;
            if (className == null) {
                module = new LocationServiceModule(application);
                g_Instance = module;
            } else {
                // The named class must be a LocationServiceModule subclass with a public
                // constructor taking an Application. On any failure the method returns null, and
                // g_Instance keeps whatever it held before.
                Class<?> lClass = Class.forName(className);
                module = (LocationServiceModule) lClass.getConstructor(Application.class).newInstance(application);
                g_Instance = module;
            }
        } catch (Exception e) {
            e.printStackTrace();
            module = null;
        }
        return module;
    }

    public static LocationServiceModule getInstance() {
        return g_Instance;
    }

    @Override
    public Object notifyModuleForEvent(String event, Object param) {
        // Unknown events and a null event are ignored, and the method always returns null.
        if (event != null) {
            if (event.equals("send_analytics")) {
                // The event is dropped silently unless Analytics exists and is at status 3.
                // Nothing is queued for later.
                if (Analytics.getInstance() != null && 3 == Analytics.getInstance().getStatus()) {
                    // param must be a Map with String values under "category" and "action".
                    // "properties" is optional and must map strings to strings when present.
                    Map<String, Object> param_map = (Map<String, Object>) param;
                    String cat = (String) param_map.get("category");
                    String act = (String) param_map.get("action");
                    Map<String, String> properties = null;
                    if (param_map.containsKey("properties")) {
                        properties = (Map<String, String>) param_map.get("properties");
                    }
                    Analytics.getInstance().send(cat, act, properties);
                }

            } else if (event.equals("set_analytics_client_code")) {
                // param must be an Integer. A null or other boxed type fails the cast. Unlike
                // send_analytics, this branch does not check that Analytics exists.
                int clientCode = (int) param;
                Analytics.getInstance().setClient(clientCode);
            }
        }
        return null;
    }

    @Override
    public void notifyModuleForEventAsync(String event, Object param, CallbackImpl callback) {

    }

    @Override
    public void onCreate(Activity fromActivity) {
        // Only Analytics receives onCreate. The other lifecycle methods fan out to all five
        // singletons.
        Analytics.getInstance().onCreate(fromActivity);
    }

    @Override
    public void onDestroy(Activity fromActivity) {
        // Personas is not included in any lifecycle fan-out.
        Stadium.getInstance().onDestroy(fromActivity);
        CoreLocationManager.getInstance().onDestroy(fromActivity);
        Venues.getInstance().onDestroy(fromActivity);
        Analytics.getInstance().onDestroy(fromActivity);
        IPAddresses.getInstance().onDestroy(fromActivity);
    }

    @Override
    public void onStart(Activity fromActivity) {
        Stadium.getInstance().onStart(fromActivity);
        CoreLocationManager.getInstance().onStart(fromActivity);
        Venues.getInstance().onStart(fromActivity);
        Analytics.getInstance().onStart(fromActivity);
        IPAddresses.getInstance().onStart(fromActivity);
    }

    @Override
    public void onStop(Activity fromActivity) {
        Stadium.getInstance().onStop(fromActivity);
        CoreLocationManager.getInstance().onStop(fromActivity);
        Venues.getInstance().onStop(fromActivity);
        Analytics.getInstance().onStop(fromActivity);
        IPAddresses.getInstance().onStop(fromActivity);
    }

    @Override
    public void onPause(Activity fromActivity) {
        Stadium.getInstance().onPause(fromActivity);
        CoreLocationManager.getInstance().onPause(fromActivity);
        Venues.getInstance().onPause(fromActivity);
        Analytics.getInstance().onPause(fromActivity);
        IPAddresses.getInstance().onPause(fromActivity);
    }

    @Override
    public void onResume(Activity fromActivity) {
        Stadium.getInstance().onResume(fromActivity);
        CoreLocationManager.getInstance().onResume(fromActivity);
        Venues.getInstance().onResume(fromActivity);
        Analytics.getInstance().onResume(fromActivity);
        IPAddresses.getInstance().onResume(fromActivity);
    }

    @Override
    public void onLowMemory(Activity fromActivity) {
        Stadium.getInstance().onLowMemory(fromActivity);
        CoreLocationManager.getInstance().onLowMemory(fromActivity);
        Venues.getInstance().onLowMemory(fromActivity);
        Analytics.getInstance().onLowMemory(fromActivity);
        IPAddresses.getInstance().onLowMemory(fromActivity);
    }

}
