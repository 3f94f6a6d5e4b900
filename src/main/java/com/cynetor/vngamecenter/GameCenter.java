/*
 * Module registered under the name vngamecenter that only holds the GameCenterService it was
 * given. Its lifecycle hooks do nothing, and it answers every event with null without calling the
 * async callback.
 */
package com.cynetor.vngamecenter;

import android.app.Activity;

import com.cynetor.vncoredata.BaseModule;

/**
 * Module registered as "vngamecenter"; holds the GameCenterService it was started with.
 */
public class GameCenter extends BaseModule {

    /**
     * Set by the constructor from the service passed to initInstance.
     */
    public GameCenterService gameCenterService;

    protected static GameCenter g_Instance = null;

    private GameCenter(GameCenterService service)
    {
        super("vngamecenter");
        gameCenterService = service;
    }

    public static GameCenter initInstance(GameCenterService service)
    {
        // Each call replaces the shared instance; getInstance returns null until the first call.
        g_Instance = new GameCenter(service);

        return g_Instance;
    }

    public static GameCenter getInstance()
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

    @Override
    public void notifyModuleForEventAsync(String strEventName, Object dictEventInfo, BaseModule.CallbackImpl callback) {}
}
