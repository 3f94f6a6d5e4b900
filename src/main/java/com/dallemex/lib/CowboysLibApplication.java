/*
 * Empty Application subclass that adds no behavior to the platform's Application.
 */
package com.dallemex.lib;

import android.app.Application;

public class CowboysLibApplication extends Application {
}
