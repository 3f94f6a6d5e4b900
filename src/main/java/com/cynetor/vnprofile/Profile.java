/*
 * Registers a module under the name "vnprofile" that keeps the ProfileService passed to
 * initInstance and reacts to almost nothing: every lifecycle callback is empty and the synchronous
 * event hook returns null. initInstance must run before getInstance is useful; until then
 * getInstance returns null.
 */
package com.cynetor.vnprofile;

import android.app.Activity;

import com.cynetor.vncoredata.BaseModule;

/**
 * Module registered as "vnprofile"; holds the ProfileService it was started with.
 */
public class Profile extends BaseModule {

    public ProfileService profileService;

    protected static Profile g_Instance = null;

    private Profile(ProfileService service)
    {
        super("vnprofile");
        profileService = service;
    }

    public static Profile initInstance(ProfileService service)
    {
        // Each call replaces the earlier instance, so callers still holding the old one keep a
        // separate object.
        g_Instance = new Profile(service);

        return g_Instance;
    }

    public static Profile getInstance()
    {
        return (g_Instance);
    }

    @Override
    public void onCreate(Activity activity) {}

    @Override
    public void onDestroy(Activity activity) {}

    @Override
    public void onStart(Activity activity) {}

    @Override
    public void onStop(Activity activity) {}

    @Override
    public void onPause(Activity activity) {}

    @Override
    public void onResume(Activity activity) {}

    @Override
    public void onLowMemory(Activity activity) {}

    @Override
    public Object notifyModuleForEvent(String strEventName, Object dictEventInfo)
    {
        return null;
    }

    /** No social network is signed in to here: a Facebook login answers false (not signed in). */
    @Override
    public void notifyModuleForEventAsync(String strEventName, Object dictEventInfo, BaseModule.CallbackImpl callback) {
        // Any other event name returns without calling the callback, so a caller waiting on it
        // gets no answer.
        if ("facebook_login".equals(strEventName)) {
            callback.onResult(Boolean.FALSE);
        }
    }
}
