/*
 * Holds the UI service chosen at start-up and drives the UI config through two steps: initData
 * restores the stored config and start requests it online. Each step does nothing when UIConfigs
 * has not been created. The event and activity lifecycle hooks from BaseModule are empty here, so
 * the module answers null to events and ignores activity changes.
 */
package com.cynetor.vncoreui;

import android.app.Activity;
import android.app.Application;

import com.cynetor.vncoredata.BaseModule;
import com.cynetor.vncoredata.data.Connectivity;
import com.cynetor.vncoreui.data.UIConfigs;

/**
 * Process-wide UI module. getInstance returns null until CoreUIInitializer.initData has run.
 */
public class CoreUIModule extends BaseModule {

    protected static CoreUIModule g_Instance = null;

    private CoreUIService coreUIService;

    private CoreUIModule(CoreUIService coreUIService, Application application) {
        super("vncoreui", application);
        this.coreUIService = coreUIService;
    }

    /**
     * Each call builds a new module and points g_Instance at it.
     */
    public static CoreUIModule initInstance(CoreUIService coreUIService, Application application) {
        g_Instance = new CoreUIModule(coreUIService, application);
        return g_Instance;
    }

    public static CoreUIModule getInstance() { return g_Instance; }

    public CoreUIService getCoreUIService() {
        return coreUIService;
    }

    /**
     * Restores the stored UI config, so the first screens have one before the online load.
     */
    public void initData(Application context) {
        if (UIConfigs.getInstance() != null) {
            UIConfigs.getInstance().initFromStorage();
        }
    }

    /**
     * Loads the UI config online. UIConfigs skips the request while one is running or done.
     */
    public void start() {
        if (UIConfigs.getInstance() != null) {
            // Passes false both when the device is offline and when Connectivity has not been
            // created.
            UIConfigs.getInstance().initOnline(Connectivity.getInstance() != null && Connectivity.getInstance().isOnline());
        }
    }

    @Override
    public void notifyModuleForEventAsync(String event, Object params, CallbackImpl callback) {
    }

    @Override
    public Object notifyModuleForEvent(String event, Object param) {
        return null;
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onLowMemory(Activity activity) {
    }
}
