/*
 * Sets up the Meridian location stack and the optional SAS service during init, then activates
 * them and starts Localytics during start. init creates and activates Meridian and creates SAS
 * only when the core data flag useSas is set. Both start variants activate Meridian again, bring
 * it online and activate SAS only if it exists; only the callback variant also initializes
 * Localytics.
 */
package com.cynetor.vnlocationservice;

import android.app.Application;

import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vnlocationservice.localytics.VNLocalytics;
import com.cynetor.vnlocationservice.sas.VNSAS;

public class MeridianLocationServiceInitializer extends LocationServiceInitializer {

    public MeridianLocationServiceInitializer(Application context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();

        Meridian meridian = Meridian.initInstance(appContext);
        meridian.activate();

        // SAS is created only when core data enables it, which is why the start methods check
        // VNSAS for null.
        boolean useSas = CoreDataModule.getInstance().getCoreDataService().useSas;
        if (useSas) {
            VNSAS.initInstance(appContext);
        }
    }

    @Override
    public void start(ActivateCallback activateCallback) {
        super.start(activateCallback);
        Meridian.getInstance().activate();
        Meridian.getInstance().initOnline(true);
        if (VNSAS.getInstance() != null) {
            VNSAS.getInstance().activate();
        }
        // Localytics comes up after the location services; the deprecated start below never
        // initializes it.
        VNLocalytics.initInstance(appContext);
    }

    @Deprecated
    @Override
    public void start() {
        super.start();
        Meridian.getInstance().activate();
        Meridian.getInstance().initOnline(true);
        if (VNSAS.getInstance()!= null)
            VNSAS.getInstance().activate();
    }

}
