/*
 * Sets up the ClientManager singleton, then creates and starts the initializer for the given
 * environment, without properties or an activity context.
 */
package com.cynetor.vnclient;

import android.app.Application;

public class CyneTorSDK {

  public static void init(Application application, final String ENV) {
    ClientManager.initInstance(application);

    CowboysInitializer.initInstance(null, application, null, ENV);
    CowboysInitializer.getInstance().start();
  }
}
