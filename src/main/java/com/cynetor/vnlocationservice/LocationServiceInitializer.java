/*
 * Creates and starts the location-service singletons in a fixed order. initInstance picks the
 * initializer class by build flavor and instantiates it reflectively. init then creates the
 * module, stadium, location manager, optional personas, venues, analytics and IP-address
 * singletons. start activates them and brings each online. The callback form of start reports
 * activation once venues reach status 3. init must run before start, because start fetches each
 * singleton through getInstance.
 */
package com.cynetor.vnlocationservice;

import android.app.Application;

import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vnlocationservice.personas.Personas;
import com.cynetor.vnlocationservice.stadium.Stadium;
import com.cynetor.vnlocationservice.venues.Venues;

public class LocationServiceInitializer {
    private static LocationServiceInitializer instance = null;

    private boolean activated;

    public Application appContext;
    private ActivateCallback activateCallback;

    public LocationServiceInitializer(Application context) {
        appContext = context;
    }

    /**
     * An existing instance is returned unchanged. If reflection fails, the error is printed,
     * instance stays null, and the next call retries.
     */
    public static LocationServiceInitializer initInstance(Application context) {
        if (instance == null) {
            try {
                String className = "com.cynetor.vnlocationservice.LocationServiceInitializer";
                // With the current flavor value this always loads
                // MeridianLocationServiceInitializer. That class needs a public constructor taking
                // an Application.
                if (BuildConfig.FLAVOR.equals("meridian")) {
                    className = "com.cynetor.vnlocationservice.MeridianLocationServiceInitializer";
                }
                Class<?> initializerClass = Class.forName(className);
                instance = (LocationServiceInitializer)initializerClass.getConstructor(Application.class).newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static LocationServiceInitializer getInstance() {
        return instance;
    }

    public void init() {
        LocationServiceModule.initInstance(appContext);

        Stadium.initInstance(appContext);
        CoreLocationManager.initInstance(appContext);

        // Personas is created only when the core data service reports support. start checks the
        // same flag before using it.
        boolean hasPersonas =CoreDataModule.getInstance().getCoreDataService().hasPersonas;
        if (hasPersonas) {
            Personas.initInstance(appContext);
        }

        Venues.initInstance(appContext);
        Analytics.initInstance(appContext);
        IPAddresses.initInstance(appContext);
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        // activateCallback is assigned only by start(ActivateCallback), so that method must run
        // before anything calls setActivated.
        activateCallback.onActivateChanged(this.activated);
    }

    public void start(ActivateCallback activateCallback) {
        this.activateCallback = activateCallback;
        CoreLocationManager clm = CoreLocationManager.getInstance();
        final Venues venues = Venues.getInstance();
        final Stadium stadium = Stadium.getInstance();
        final IPAddresses ipAddresses = IPAddresses.getInstance();

        clm.activate();

        boolean hasPersonas =CoreDataModule.getInstance().getCoreDataService().hasPersonas;
        if (hasPersonas) {
            final Personas personas = Personas.getInstance();
            personas.activate();
            personas.initOnline(true);
        }

        // The listener is registered before venues.activate and initOnline, so a status change to
        // 3 raised during those calls is not missed.
        venues.addListener(new Venues.Listener() {
            @Override public void onStatusChanged() {
                // Only status 3 triggers the callback, and only with true. No path here reports
                // false.
                if (venues.getStatus() == 3) {
                    setActivated(true);
                }
            }
        });
        venues.activate();
        venues.initOnline(true);

        stadium.activate();
        stadium.initOnline(true);

        ipAddresses.activate();
        ipAddresses.initOnline(true);
    }

    @Deprecated
    public void start() {
        CoreLocationManager clm = CoreLocationManager.getInstance();
        final Venues venues = Venues.getInstance();
        final Stadium stadium = Stadium.getInstance();
        final IPAddresses ipAddresses = IPAddresses.getInstance();

        clm.activate();

        boolean hasPersonas =CoreDataModule.getInstance().getCoreDataService().hasPersonas;
        if (hasPersonas) {
            final Personas personas = Personas.getInstance();
            personas.activate();
            personas.initOnline(true);
        }

        venues.activate();
        venues.initOnline(true);

        stadium.activate();
        stadium.initOnline(true);

        ipAddresses.activate();
        ipAddresses.initOnline(true);
    }


    public static class ActivateCallback {
        public void onActivateChanged(boolean activated){}
    }
}
