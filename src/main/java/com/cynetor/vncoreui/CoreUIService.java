/*
 * Default brand settings and factory hooks for the UI module. An app can pass a subclass to
 * CoreUIInitializer.initData to change fields or build its own panels, widgets and list items.
 * CoreUIModule keeps whichever instance it receives and returns it from getCoreUIService.
 */
package com.cynetor.vncoreui;

import android.content.Context;

import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.ui.core.Widget2Container;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vncoreui.ui.source.DataSource;
import com.cynetor.vnshared.ui.MainPanel;

import org.json.JSONObject;

/**
 * Brand settings of the UI module and its factory hooks. Every hook returns null or false here, so
 * the module's own mapping is used unless a subclass builds something.
 */
public class CoreUIService {

    /**
     * Stored as a class name string rather than a Class, with DataSource as the default.
     */
    public String dataSourceClassName = DataSource.class.getName();
    public String uiConfigApiVersion = "v16";
    public String uiConfigClassName = null;
    public String uiConfigUrl = null;
    public String uiConfigClassVersion = "v1";
    public boolean hasMeridian = true;

    /**
     * Colors are Android ARGB ints; the FF alpha byte makes each one fully opaque.
     */
    public int COMMON_COLOR = 0xFF1D3A6B;
    public int PANEL_BACK_COLOR = 0xFFF0F0F0;
    public int MAIN_TEXT_COLOR = 0xFF191919;

    public ContentPanel createContentPanel(Context context, int commandId, Object param, MainPanel mainPanel) {
        return null;
    }

    public boolean processCustomAction(Context context, int commandId, Object param) {
        return false;
    }

    public void experience(Context context, Object param) {
    }

    /**
     * Hook for the Widget2 family, given parsed JSON, a widget type string and the containing
     * Widget2Container.
     */
    public Widget2 createWidget(Context context, JSONObject jsonData, Widget2.OnWidgetClickListener listener, String widgetType, Widget2Container container) {
        return null;
    }

    /**
     * Hook for the older Widget family, sized from a base width and height and given the
     * environment URL and action listener.
     */
    public Widget createWidget(Context context, double baseWidth, double baseHeight, JSONObject contentData, String envUrl, Widget.ActionListener listener) {
        return null;
    }

    public ListViewAdapter.BaseDataType create(double baseWidth, double baseHeight, JSONObject data, String envUrl, Widget.ActionListener listener) {
        return null;
    }

    /**
     * Returns false here and adds nothing to lstData.
     */
    public boolean addListItems(double baseWidth, double baseHeight, ListViewAdapter.DisplayDataList lstData, JSONObject data, String envUrl, Widget.ActionListener listener) {
        return false;
    }

    public WidgetsPanel createWidgetsPanel(Context context, Object info, WidgetsPanel.WidgetsPanelListener listener) {
        return null;
    }
}
