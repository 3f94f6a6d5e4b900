/*
 * Routes clicks on Widget2 widgets: each click's action is first passed to external analytics,
 * then "apply_meta_data" actions update the panel's widget metadata and every other action goes to
 * the registered listener.
 */
package com.cynetor.vncoreui.ui.controller;

import android.content.Context;

import com.cynetor.vncoredata.utils.Utils;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.core.Widget2Controller;

import org.json.JSONObject;

public class NavigationMenuWidget2Controller extends Widget2Controller {


    /**
     * Receives the action name and its JSON params for every action other than "apply_meta_data".
     */
    public interface Listener{
        void doAction(String name,
                      Object params);
    }

    private Listener listener;

    public NavigationMenuWidget2Controller(Context context,
                                           Widget2Model model) {

        super(context, model);
    }

    public void setListener(Listener listener){
        this.listener=listener;
    }

    @Override
    public void onClick(Widget2 widget){

        WidgetAction action=widget.getAction();

        super.processExternalAnalytics(action);

        JSONObject params=action.getParams();

        String actionName=action.getName();

        if("apply_meta_data".equals(actionName)){
            // The action params are converted to a map with an empty prefix before being applied.
            panel.applyWidgetMetaData(Utils.JSON.convertToMap("",params));
        }
        else{

            // With no listener set, such actions are dropped after analytics has seen them.
            if(listener!=null){
                listener.doAction(actionName,params);
            }
        }
    }

}
