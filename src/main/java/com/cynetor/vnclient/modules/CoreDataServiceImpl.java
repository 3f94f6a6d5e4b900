/*
 * Hands out one lazily created shared instance and supplies this client's UI classes to the core
 * data service: getMainFrame and getMainPanel each build a new CowboysMainFrame or
 * CowboysMainPanel for the given context on every call, with nothing cached.
 */
package com.cynetor.vnclient.modules;

import android.content.Context;

import com.cynetor.vnclient.ui.CowboysMainFrame;
import com.cynetor.vnclient.ui.CowboysMainPanel;
import com.cynetor.vncoredata.CoreDataService;
import com.cynetor.vnshared.ui.MainFrame;
import com.cynetor.vnshared.ui.MainPanel;

public class CoreDataServiceImpl extends CoreDataService {
    private static CoreDataServiceImpl instance = null;

    public static CoreDataServiceImpl getInstance() {
        if (instance == null) {
            instance = new CoreDataServiceImpl();
        }

        return instance;
    }

    public MainFrame getMainFrame(Context context) {
        MainFrame result = new CowboysMainFrame(context);

        return result;
    }

    public com.cynetor.vnshared.ui.MainPanel getMainPanel(Context context) {
        MainPanel result = new CowboysMainPanel(context);

        return result;
    }
}
