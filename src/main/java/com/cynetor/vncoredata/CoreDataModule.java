/*
 * Application-wide module that owns the service configuration and tracks the data layer's
 * initialization status. init builds the DataActivities singleton and passes it dataInitListener,
 * which turns the string statuses DataActivities reports into InitStatus values. setInitStatus
 * then forwards only real changes to the registered ClientInitListeners. start must follow init,
 * since it asks DataActivities for its instance. Events arriving through notifyModuleForEvent are
 * routed by name to private handlers.
 */
package com.cynetor.vncoredata;

import android.app.Activity;
import android.app.Application;

import com.cynetor.vncoredata.data.DataActivities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoreDataModule extends BaseModule {

    private CoreDataService coreDataService;
    public static class CoreListener extends Listener {

        public void onOrdersChanged() {

        }
    }

    /**
     * Replaced by every initInstance call; getInstance returns null until the first one.
     */
    protected static CoreDataModule g_Instance = null;

    //region Init

    public enum InitStatus {
        UNKNOWN,
        INITIALIZING,
        READY,
        FAILED
    }

    private InitStatus initStatus = InitStatus.UNKNOWN;

    public static class ClientInitListener {

        public void onInitStatusChanged(InitStatus initStatus) {

        }
    }

    private List<ClientInitListener> clientInitListeners = new ArrayList<>();

    /**
     * Maps "initializing", "ready" and "failed" to the matching status; null or any other string
     * becomes UNKNOWN.
     */
    private DataActivities.InitListener dataInitListener = new DataActivities.InitListener() {
        @Override
        public void onInitStatusChanged(String status) {

            InitStatus initStatus = InitStatus.UNKNOWN;
            if (status != null) {
                if (status.equals("initializing")) {
                    initStatus = InitStatus.INITIALIZING;
                } else if (status.equals("ready")) {
                    initStatus = InitStatus.READY;
                } else if (status.equals("failed")) {
                    initStatus = InitStatus.FAILED;
                }
            }

            CoreDataModule.this.setInitStatus(initStatus);
        }
    };

    //endregion

    //region Init

    private CoreDataModule(CoreDataService coreDataService, Application application) {
        super("vncoredata", application);
        this.coreDataService = coreDataService;
    }

    /**
     * Creates a new instance each time, dropping any listeners registered on the previous one.
     */
    public static CoreDataModule initInstance(CoreDataService coreDataService, Application application) {
        g_Instance = new CoreDataModule(coreDataService, application);
        return g_Instance;
    }


    public static CoreDataModule getInstance() { return g_Instance; }
    //endregion

    public CoreDataService getCoreDataService() {
        return coreDataService;
    }

    //region MessageDispatcher Overrides

    @Override
    public void notifyModuleForEventAsync(String event, Object params, CallbackImpl callback) {

    }

    /**
     * Handles "on_orders_changed" and "update_profile_info"; other or null events are ignored, and
     * the result is always null.
     */
    @Override
    public Object notifyModuleForEvent(String event, Object param) {

        if (event != null) {
            if (event.equals("on_orders_changed")) {

                onOrdersChanged();
                
            } else if (event.equals("update_profile_info")) {
                updateProfileInfo(param);
            }
        }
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

    //region Api

    private void onOrdersChanged() {

        // Every registered listener must be a CoreListener, since each is cast without a check and
        // any other type throws ClassCastException.
        Iterator<Listener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            CoreListener coreListener = (CoreListener)iterator.next();
            coreListener.onOrdersChanged();
        }
    }

    private void updateProfileInfo(Object param) {
    }

    //endregion

    public InitStatus getInitStatus() {
        return initStatus;
    }

    /**
     * Setting the current status again is a no-op, so listeners see each transition once; a
     * listener must not add or remove listeners from its callback, as the list is iterated
     * directly.
     */
    public void setInitStatus(InitStatus initStatus) {
        if (this.initStatus != initStatus) {
            this.initStatus = initStatus;

            for (ClientInitListener l : clientInitListeners) {
                l.onInitStatusChanged(this.initStatus);
            }
        }
    }

    public void addClientInitListener(ClientInitListener clientInitListener) {
        clientInitListeners.add(clientInitListener);
    }

    public void removeClientInitListener(ClientInitListener clientInitListener) {
        clientInitListeners.remove(clientInitListener);
    }

    public void init(Application context, String appName, String appVersion, String envName, String envUrl, String envKeys) {
        DataActivities.initInstance(context, appName, appVersion, envName, envUrl, envKeys, dataInitListener);
    }

    /**
     * Call only after init, otherwise DataActivities has no instance to start.
     */
    public void start() {
        DataActivities.getInstance().start();
    }
}
