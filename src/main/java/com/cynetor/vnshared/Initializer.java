/*
 * Runs app start-up in two phases across layered libraries and tracks progress as an
 * InitializerStatus that listeners can observe. start() sets INITIALIZING and calls init, which
 * synchronously sets up the data, logic and UI libraries in that order. It then calls activate,
 * which starts the core data module. Once that module reports READY, the shared data layer
 * activates, and its ready callback sets READY and activates the logic and UI layers. Protected
 * getters and empty hooks let subclasses supply library settings and client-specific steps.
 */
package com.cynetor.vnshared;

import android.app.Application;
import android.content.Context;

import com.cynetor.vncoredata.CoreDataInitializer;
import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.CoreDataService;
import com.cynetor.vncoreui.CoreUIInitializer;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.CoreUIService;
import com.cynetor.vncoreui.utils.Font;
import com.cynetor.vnlocationservice.LocationServiceInitializer;
import com.cynetor.vnprofile.ProfileService;
import com.cynetor.vnshared.data.SharedData;
import com.cynetor.vnshared.logic.SharedLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Initializer {

    /**
     * Stays null until initInstance runs; each call to initInstance replaces it with a new
     * Initializer.
     */
    public static Initializer instance = null;
    protected Properties properties;
    protected Application appContext;
    protected Context activityContext;
    protected String environment;

    private InitializerStatus initStatus = InitializerStatus.UNKNOWN;
    /**
     * Listeners are called in insertion order on each status change. The list is iterated
     * directly, so adding or removing a listener from inside onInitStatusChanged throws
     * ConcurrentModificationException.
     */
    private List<InitListener> initListeners = new ArrayList<>();

    public Initializer(Properties properties, Application appContext, Context activityContext, String environment) {

        this.properties = properties;
        this.appContext = appContext;
        this.activityContext = activityContext;
        this.environment = environment;
    }

    public static void initInstance(Properties properties, Application appContext, Context activityContext, String environment) {

        instance = new Initializer(properties, appContext, activityContext, environment);
    }

    public static Initializer getInstance() {

        return instance;
    }

    public enum InitializerStatus {

        UNKNOWN,
        INITIALIZING,
        READY,
        FAILED,
    }

    /**
     * Listeners receive no argument and read the new value through getInitStatus.
     */
    public static class InitListener {

        public void onInitStatusChanged() {

        }
    }

    public void start() {

        // The status is set before init so listeners see INITIALIZING during set-up. init must run
        // before activate, because activateDataLayer uses the SharedData instance that
        // initSharedDataLib creates.
        setInitStatus(InitializerStatus.INITIALIZING);

        init();
        activate();
    }

    protected void init() {

        initDataLayer();
        initLogicLayer();
        initUILayer();
    }

    protected void initDataLayer() {

        // The core library is initialised first, and the other data libraries follow it.
        initCoreLib();
        initSharedDataLib();
        initClientDataLibs();
        initLocationServiceLib();
        initWidgetsDataLib();
    }

    protected void initClientDataLibs() {

    }

    private void initSharedDataLib() {

        ProfileService profileService = getProfileSettings();
        SharedData.initInstance(appContext, profileService);
    }

    protected ProfileService getProfileSettings() {

        return new ProfileService();
    }

    private void initCoreLib() {

        // The app name and version come from string resources and are passed to the core data
        // library together with environment.
        String appName = appContext.getResources().getString(R.string.app_name);
        String appVersion = appContext.getResources().getString(R.string.app_version);

        CoreDataService cs = getCoreLibSettings();
        CoreDataInitializer.init(appContext, cs, appName, appVersion, environment, null, null);
    }

    /**
     * Returns null here; a subclass can override it to hand settings to CoreDataInitializer.
     */
    protected CoreDataService getCoreLibSettings() {

        return null;
    }

    private void initLocationServiceLib() {

        LocationServiceInitializer lsi = LocationServiceInitializer.initInstance(appContext);
        lsi.init();
    }

    private void initWidgetsDataLib() {

        CoreUIService cuis = getCoreUILibSettings();
        CoreUIInitializer.initData(appContext, cuis);
    }

    /**
     * Returns null here; a subclass can override it to hand settings to
     * CoreUIInitializer.initData.
     */
    protected CoreUIService getCoreUILibSettings() {

        return null;
    }

    protected void initLogicLayer() {

        initSharedLogicLib();
    }

    private void initSharedLogicLib() {

        SharedLogic.initInstance(appContext);
    }

    protected void initUILayer() {

        // The default font family, weight and extension are set before initWidgetsUILib runs.
        Font.DEFAULT_FAMILY = "StagSans";
        Font.DEFAULT_WEIGHT = "Book";
        Font.EXTENSION = "otf";

        initWidgetsUILib();
    }

    private void initWidgetsUILib() {

        CoreUIModule.getInstance().initData(this.appContext);
    }

    protected void activate() {

        activateDataLayer();
    }

    protected void activateDataLayer() {

        // preActivate is called on the shared data layer before the core module is started.
        SharedData.getInstance().preActivate();
        startCoreLib();
    }

    private void onCoreLibReady() {

        postDataLayerInit();
    }

    protected void postDataLayerInit() {

        startSharedDataLib();
    }

    private void startSharedDataLib() {

        // Only a true isReady advances start-up. On false, the status stays INITIALIZING and the
        // logic and UI layers are not activated.
        SharedData.getInstance().activate(new SharedData.ActivateCallback() {

            @Override
            public void onActivateChanged(boolean isReady) {

                if (isReady) {

                    setInitStatus(InitializerStatus.READY);
                    activateLogicLayer();
                    activateUILayer();
                }
            }
        });
    }

    private class CoreClientInitListener extends CoreDataModule.ClientInitListener {

        Application app;

        public CoreClientInitListener(Application app) {

            this.app = app;
        }

        @Override
        public void onInitStatusChanged(CoreDataModule.InitStatus initStatus) {

            // Other core statuses are ignored, so only READY moves start-up on.
            if (initStatus == CoreDataModule.InitStatus.READY) {

                onCoreLibReady();
            }
        }
    }

    private void startCoreLib() {

        CoreDataModule.getInstance().start();
        CoreDataModule.getInstance().addClientInitListener(new CoreClientInitListener(appContext));
    }

    protected void activateLogicLayer() {

        startSharedLogicLib();
    }

    private void startSharedLogicLib() {

        // If SharedLogic has no instance, activation is skipped instead of throwing.
        if (SharedLogic.getInstance() != null)
            SharedLogic.getInstance().activate();
    }

    protected void activateUILayer() {

    }

    public InitializerStatus getInitStatus() {
        return initStatus;
    }

    /**
     * Every listener is notified, even when the new status equals the old one.
     */
    public void setInitStatus(InitializerStatus initStatus) {

        this.initStatus = initStatus;
        for (InitListener il : initListeners) {

            il.onInitStatusChanged();
        }
    }

    public void addInitListener(InitListener il) {

        initListeners.add(il);
    }

    public void removeInitListener(InitListener il) {

        initListeners.remove(il);
    }
}
