/*
 * Builds the data layer's singleton activities and drives their initialization to a ready state.
 * The constructor creates each activity in a fixed order and collects it. start activates them,
 * subscribes to status changes of Connectivity, Environments and User, then runs processInit.
 * processInit reruns on each of those changes and returns early whenever a step is still pending.
 * Progress is reported as strings through the InitListener given at construction.
 */
package com.cynetor.vncoredata.data;

import android.app.Application;

import com.cynetor.vncoredata.CoreDataModule;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vncoredata.utils.Screen;

import java.util.HashSet;

public class DataActivities {

    protected static DataActivities g_Instance = null;

    public static DataActivities initInstance(Application context, String appName, String appVersion, String envName, String envUrl, String envKeys, InitListener initListener) {
        g_Instance = new DataActivities(context, appName, appVersion, envName, envUrl, envKeys, initListener);
        return g_Instance;
    }

    /**
     * Unsubscribes from the three activities before dropping the instance, so their later status
     * changes no longer call processInit on it.
     */
    public static void clearInstance() {
        if (g_Instance != null) {
            g_Instance.disconnect();
            g_Instance = null;
        }
    }

    public static DataActivities getInstance() {
        return g_Instance;
    }

    //region Freq Accessed Modules

    public HashSet<AppActivity> m_Activities = null;

    //endregion

    public static class InitListener {
        public void onInitStatusChanged(String status) {

        }
    }

    private InitListener initListener;

    private DataActivities(Application context, String appName, String appVersion, String envName, String envUrl, String envKeys, InitListener initListener) {
        this.initListener = initListener;
        // Storage and Screen come first, and Settings takes the environment name before the others
        // are built; CoreDataModule must already exist, as its service is read below.
        Storage.initInstance(context);
        Screen.initialize(context);

        m_Activities = new HashSet<AppActivity>();

        Settings settings = Settings.initInstance(context, appName, appVersion);
        m_Activities.add(settings);

        if (envName != null) {
            settings.setEnvironment(envName);
        }

        Device device = Device.initInstance(context);
        m_Activities.add(device);

        Requests requests = Requests.initInstance(context);
        m_Activities.add(requests);

        Connectivity connectivity = Connectivity.initInstance(context);
        m_Activities.add(connectivity);

        Environments environments = Environments.initInstance(context, envName, envUrl, envKeys);
        m_Activities.add(environments);

        User user = User.initInstance(context);
        m_Activities.add(user);

        WebSocketActivity socket = WebSocketActivity.initInstance(context);
        m_Activities.add(socket);

        // When enabled and an organization with an environment is found, its name, URL and key
        // replace the values passed in.
        boolean checkOrganizationEnv = CoreDataModule.getInstance().getCoreDataService().checkOrganizationEnv;
        if (checkOrganizationEnv) {

            boolean success = Organization.Organizations.create(context) != null;
            if (success) {

                Organization.Environment env = Organization.Organizations.getInstance().getEnvironment();
                if (env != null) {
                    Environments.getInstance().setValues(env.getName(), env.getUrl(), env.getKey());
                }
            }
        }
    }

    public void addActivity(DataActivity activity) {
        if (m_Activities != null) {
            m_Activities.add(activity);
        }
    }

    /**
     * One shared listener, so any status change of the three subscribed activities reruns
     * processInit.
     */
    DataActivity.Listener m_DataActivityListener = new DataActivity.Listener() {
        public void onStatusChanged() {
            processInit();
        }
    };

    public void connect() {

        if (Connectivity.getInstance() != null) {
            Connectivity.getInstance().addListener(m_DataActivityListener);
        }

        if (Environments.getInstance() != null) {
            Environments.getInstance().addListener(m_DataActivityListener);
        }

        if (User.getInstance() != null) {
            User.getInstance().addListener(m_DataActivityListener);
        }
    }

    private void disconnect() {

        if (Connectivity.getInstance() != null) {
            Connectivity.getInstance().removeListener(m_DataActivityListener);
        }

        if (Environments.getInstance() != null) {
            Environments.getInstance().removeListener(m_DataActivityListener);
        }

        if (User.getInstance() != null) {
            User.getInstance().removeListener(m_DataActivityListener);
        }
    }

    public void activate() {

        for (AppActivity activity: m_Activities) {
            activity.activate();
        }
    }

    /**
     * Order matters: activities are activated before listeners are attached, and "initializing" is
     * reported before the first pass.
     */
    public void start() {
        activate();
        connect();
        initListener.onInitStatusChanged("initializing");
        processInit();
    }

    public void processInit() {

        // Once CoreDataModule reports READY, every later pass stops here.
        CoreDataModule.InitStatus initStatus = CoreDataModule.getInstance().getInitStatus();
        if (initStatus == CoreDataModule.InitStatus.READY) {
            return;
        }

        if (Connectivity.getInstance() != null) {

            // Status 0 triggers a poll that sets the status from the current networks; status 2
            // ends this pass until Connectivity changes again.
            if (Connectivity.getInstance().getStatus() == 0) {
                Connectivity.getInstance().verify();
            }

            if (Connectivity.getInstance().getStatus() == 2) {
                return;
            }
        }

        // Being offline reports "failed" but does not stop the pass, so environments and user
        // still initialize offline and "ready" may follow in the same pass.
        boolean online = (Connectivity.getInstance() != null) && (Connectivity.getInstance().isOnline());
        if (!online) {
            initListener.onInitStatusChanged("failed");
        }

        if (Environments.getInstance() != null) {

            if (Environments.getInstance().canLoad() == false) {
                return;
            }

            // Any Environments status other than 3 or 4 starts loading and ends the pass; its next
            // status change reruns processInit. A status of 4 reports "failed" but continues.
            if ((Environments.getInstance().getStatus() != 3) && (Environments.getInstance().getStatus() != 4)) {
                Environments.getInstance().initOnline(online);
                return;
            }

            if (Environments.getInstance().getStatus() == 4) {
                initListener.onInitStatusChanged("failed");
            }
        }

        if (User.getInstance() != null) {

            // User.initOnline runs on every pass that gets here; only status 3 lets the pass reach
            // "ready".
            User.getInstance().initOnline(online);
            if (User.getInstance().getStatus() == 4) {
                initListener.onInitStatusChanged("failed");
            }

            if (User.getInstance().getStatus() != 3) {
                return;
            }
        }

        initListener.onInitStatusChanged("ready");

        // Every activity, User again included, then gets initOnline with the same online flag.
        for (AppActivity activity: m_Activities) {
            activity.initOnline(online);
        }
    }

}
