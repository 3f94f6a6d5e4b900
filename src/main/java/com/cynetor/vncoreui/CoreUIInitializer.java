package com.cynetor.vncoreui;

import android.app.Application;

import com.cynetor.vncoredata.data.DataActivities;
import com.cynetor.vncoreui.data.UIConfigs;

/**
 * Creates the UI module (with a default service when none is given) and its UI configs, and adds
 * the configs to the data activities so that they load with the rest of the core data.
 */
public class CoreUIInitializer {

    public static void initData(Application context, CoreUIService cuis) {
        CoreUIModule.initInstance(cuis != null ? cuis : new CoreUIService(), context);

        UIConfigs configs = UIConfigs.initInstance(context);
        if (DataActivities.getInstance() != null) {
            DataActivities.getInstance().addActivity(configs);
        }
    }
}
