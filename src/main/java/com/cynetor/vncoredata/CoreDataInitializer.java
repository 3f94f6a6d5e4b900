/*
 * Entry point that stores the application statically, creates the CoreDataModule singleton and has
 * it set up the data layer; it does not start initialization.
 */
package com.cynetor.vncoredata;

import android.app.Application;

public class CoreDataInitializer {

    public static Application appContext = null;

    public static void init(Application context, CoreDataService cds, String appName, String appVersion, String envName, String envUrl, String envKeys) {
        appContext = context;

        CoreDataModule coreData = CoreDataModule.initInstance(cds, context);
        coreData.init(context, appName, appVersion, envName, envUrl, envKeys);
    }
}
