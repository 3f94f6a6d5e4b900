/*
 * Holds configuration for the data layer: class names and feature flags. The class names stay null
 * unless set, except the two the constructor fills in. DataActivities reads checkOrganizationEnv
 * to decide whether an organization environment may override the one passed in.
 */
package com.cynetor.vncoredata;

import android.content.Context;
import android.view.ViewGroup;

public class CoreDataService {
    public String settingsClassName = null;
    public String environmentClassName = null;
    public String venuesClassName = null;
    public String venueClassName = null;
    public String personaClassName = null;
    public String eventClassName = null;
    public String analyticsClassName = null;
    public String requestExecutorClassName = null;
    public String logicClassName = null;
    public String dataClassName = null;
    public String locationServiceModuleClassName = null;
    public boolean useSas = false;
    public boolean hasMeridian = true;
    public boolean hasPersonas = true;
    public boolean checkOrganizationEnv = true;

    /**
     * Both view accessors return null unless a subclass overrides them.
     */
    public ViewGroup getMainFrame(Context context) {
        return null;
    }

    public ViewGroup getMainPanel(Context context) {
        return null;
    }

    public CoreDataService() {

        settingsClassName = "com.cynetor.vncoredata.data.Settings";
        environmentClassName = "com.cynetor.vncoredata.data.Environments$Environment";
    }
}
