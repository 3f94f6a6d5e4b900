/*
 * Declares the lifecycle of SDK data objects: switching on and off, loading from storage and then
 * online, refreshing, clearing and reloading. It also forwards hooks from the Android activity
 * lifecycle, activity results and push messages.
 */
package com.cynetor.vncoredata.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle every piece of SDK data follows; DataActivities drives the set of them.
 */
public interface AppActivity {

    void activate();

    void deactivate();

    void initFromStorage();

    void initOnline(boolean online);

    void refresh();

    void clear();

    void reload();

    void onCreate(Activity activity);

    void onDestroy(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onLowMemory(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onGCMMessageReceived(Bundle data);
}
