/*
 * Widget list panel built from the "explore" content panel section of the current UI config.
 * create reads that section, or null when there is no config, and passes it under the name
 * "explore" together with WidgetHelper.CommonWidgetItem's count to WidgetsListPanel. While the
 * panel is active, a UIConfigs listener reloads the same section and calls initContent; deactivate
 * removes that listener.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;

import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.panels.WidgetsListPanel;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;

import org.json.JSONObject;

/**
 * Widgets list panel showing the widgets of the "explore" content panel
 *
 */
public class ExploreHomeWidgetsPanel extends WidgetsListPanel {

    /**
     * On each config update, contentData is replaced by the current "explore" section, or null if
     * no config is loaded, and the content is rebuilt from it.
     */
    protected UIConfigs.Listener m_ConfigsListener = new UIConfigs.Listener() {
        @Override
        public void onConfigsUpdated() {

            UIConfig config = UIConfigs.getInstance().getConfig();
            contentData = config != null ? config.getContentPanel("explore") : null;
            initContent();
        }
    };

    public ExploreHomeWidgetsPanel(Context context, String contentSourcePanelName,
                                   JSONObject contentData, WidgetsPanel.WidgetsPanelListener widgetsPanelListener) {
        super(context, contentSourcePanelName, contentData, widgetsPanelListener, WidgetHelper.CommonWidgetItem.getCount());
    }

    @Override
    public void activate() {
        super.activate();

        // The listener is added only while the panel is active, so config updates do not rebuild
        // the panel after deactivate.
        if (UIConfigs.getInstance() != null)
            UIConfigs.getInstance().addListener(m_ConfigsListener);
    }

    @Override
    public void deactivate() {
        super.deactivate();

        if (UIConfigs.getInstance() != null)
            UIConfigs.getInstance().removeListener(m_ConfigsListener);
    }

    public static ExploreHomeWidgetsPanel create(Context context,
                                                 WidgetsPanel.WidgetsPanelListener widgetsPanelListener) {
        UIConfig config = UIConfigs.getInstance().getConfig();
        JSONObject contentData = config != null ? config.getContentPanel("explore") : null;
        return new ExploreHomeWidgetsPanel(context,
                "explore",
                contentData,
                widgetsPanelListener);
    }
}
