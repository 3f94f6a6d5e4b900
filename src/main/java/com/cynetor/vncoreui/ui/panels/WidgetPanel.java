/*
 * Shows one widget, centred over a translucent dark backdrop, built from a JSON content message.
 * The static create method finds that message in the UI configuration by its content_source key,
 * and the constructor only stores it. The widget itself is built again on each activate, which
 * also takes the panel id, tab id and analytics name from the data. Widget actions that have a
 * name go to the panel listener unless proceedCustomAction claims them.
 */
package com.cynetor.vncoreui.ui.panels;

import android.content.Context;

import com.cynetor.vncoredata.utils.CyneTorLog;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONObject;

public class WidgetPanel extends ContentPanel {

    protected Widget mWidget;
    protected WidgetPanelListener widgetPanelListener;
    protected JSONObject contentData;

    public WidgetPanel(Context context, JSONObject data, WidgetPanelListener widgetsPanelListener) {
        super(context);

        this.widgetPanelListener = widgetsPanelListener;
        this.contentData = data;

        // #80000000 is black at about half opacity, so whatever lies behind the panel stays dimly
        // visible.
        setBackgroundColor(Utils.Colors.getColor("#80000000"));
    }

    @Override
    public void activate() {
        super.activate();

        initContent();
    }

    private void initContent() {
        // The message's own content_base_url wins; otherwise the global config's base URL is used,
        // and the value stays null when neither exists.
        String contentBaseURL = contentData.optString("content_base_url", null);

        if (contentBaseURL == null) {
            if (null != UIConfigs.getInstance() && UIConfigs.getInstance().getConfig() != null) {
                contentBaseURL = UIConfigs.getInstance().getConfig().getContentBaseUrl();
            }
        }

        // The widget of an earlier activation is replaced, not stacked.
        removeView(mWidget);
        mWidget = WidgetHelper.createWidget(getContext(), contentData, contentBaseURL, widgetListener);

        // Missing ids fall back: panel_id to the class's simple name, and analytics_name to the
        // resulting panel id; tab_id becomes an empty string when it is absent.
        String panelId = contentData.optString("panel_id", null);

        if (panelId == null) {
            panelId = getClass().getSimpleName();
        }

        setPanelId(panelId);
        String tabId = contentData.optString("tab_id");
        setTabId(tabId);
        String analyticsName = contentData.optString("analytics_name", null);

        if (analyticsName == null) {
            analyticsName = panelId;
        }

        setAnalyticsName(analyticsName);
        addView(mWidget);
    }

    @Override
    protected void doLayout(int w, int h) {
        super.doLayout(w, h);

        if (mWidget != null) {
            CyneTorLog.d(this, "doLayout widget = " + mWidget);
            mWidget.measure(0, 0);
            int width = mWidget.getMeasuredWidth();
            int height = mWidget.getMeasuredHeight();
            int x = (w - width) / 2;
            int y = (h - height) / 2;

            mWidget.layout(x, y, x + width, y + height);
        }

    }

    /**
     * Returns null when object is not a JSONObject, when no config is loaded, or when the config
     * has no message for content_source, which is an empty string if the key is missing.
     */
    public static WidgetPanel create(Context context, Object object, WidgetPanelListener widgetPanelListener) {

        WidgetPanel widgetPanel = null;

        if (object instanceof JSONObject) {

            String content_source = ((JSONObject) object).optString("content_source");

            JSONObject contentData = null;

            UIConfig config = UIConfigs.getInstance().getConfig();

            if (config !=null)
            contentData = config.getContentMessage(content_source);

            if (contentData != null) {
                widgetPanel = new WidgetPanel(context, contentData, widgetPanelListener);
            }

        }

        return widgetPanel;
    }

    public interface WidgetPanelListener {
        void onWidgetPanelAction(WidgetPanel widgetPanel, Widget widget, Widget.WidgetAction action);
    }

    protected Widget.ActionListener widgetListener = new Widget.ActionListener() {
        @Override
        public void onAction(Widget widget, Widget.WidgetAction action) {
            // Actions without a name are dropped; named ones reach the listener only when
            // proceedCustomAction returns false.
            if (widgetPanelListener != null && action.m_Name != null && !proceedCustomAction(action)) {
                widgetPanelListener.onWidgetPanelAction(WidgetPanel.this, widget, action);
            }
        }
    };

    /**
     * Hook for subclasses: returning true keeps an action from reaching the listener, and this
     * version returns false for every action.
     */
    protected boolean proceedCustomAction(Widget.WidgetAction action) {

        if (action.m_Name.equals("back")) {

        }

        return false;
    }


}
