/*
 * Registers the explore feature as a module named "vnexplore" that holds one ExploreService. The
 * instance lives in a static field: initInstance replaces it on every call, and getInstance
 * returns it, or null before the first call. The lifecycle callbacks and the async notification
 * have empty bodies, and notifyModuleForEvent returns null for every event.
 */
package com.cynetor.vnexplore;

import android.app.Activity;
import android.content.Context;

import com.cynetor.vncoredata.BaseModule;
import com.cynetor.vncoredata.data.DataActivities;

public class Explore extends BaseModule {

    public ExploreService exploreService;

    // Singleton instance
    protected static Explore g_Instance = null;

    private Explore(ExploreService session)
    {
        super("vnexplore");
        exploreService = session;
    }

    public static Explore initInstance(ExploreService session)
    {
        // Each call builds a fresh module and overwrites any earlier instance, so holders of the
        // old reference keep a separate object.
        g_Instance = new Explore(session);

        return g_Instance;
    }

    public static Explore getInstance()
    {
        return (g_Instance);
    }

    // BaseModule methods
    @Override
    public void onCreate(Activity activity)
    {

    }

    @Override
    public void onDestroy(Activity activity)
    {

    }

    @Override
    public void onStart(Activity activity)
    {

    }

    @Override
    public void onStop(Activity activity)
    {

    }

    @Override
    public void onPause(Activity activity)
    {

    }

    @Override
    public void onResume(Activity activity)
    {

    }

    @Override
    public void onLowMemory(Activity activity)
    {

    }

    @Override
    public Object notifyModuleForEvent(String strEventName, Object dictEventInfo)
    {
        // When the name matches, the event info is cast to String, so any other type throws
        // ClassCastException; a null event name throws NullPointerException.
        if (strEventName.equals("get_card_view_class")
        && ((String)dictEventInfo).equals("around_me"))
        {
        }
        return null;
    }

    @Override
    public void notifyModuleForEventAsync(String strEventName, Object dictEventInfo, BaseModule.CallbackImpl callback)
    {
    }

    @Override
    public void initModuleActivities(Context context) {
        DataActivities.getInstance();
    }

}
