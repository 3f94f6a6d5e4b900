/*
 * Base panel that turns a JSON content description from the shared UI config into a header bar and
 * a set of widgets, while subclasses supply the child views through setBackColor, clearContent and
 * buildContent. The static create methods pick a concrete panel: the UI service gets the first
 * chance, and otherwise the content's specs name chooses a scroll or list panel. On activate the
 * panel registers for config updates and rebuilds its content. When configs change, the listener
 * reloads contentData by the source panel name and activates again. Widget actions come back
 * through processOnAction, which applies meta data itself and hands every other named action to
 * the panel listener.
 */
package com.cynetor.vncoreui.ui.panels;

import android.content.Context;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.CoreUIModule;
import com.cynetor.vncoreui.CoreUIService;
import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;
import com.cynetor.vnlocationservice.Analytics;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WidgetsPanel extends ContentPanel {

	/**
	 * Key for looking up this panel's content in the UI config; it also seeds the panel id and the
	 * analytics name.
	 */
	protected String contentSourcePanelName;
	protected JSONObject contentData;
	
	protected WidgetsPanelListener widgetsPanelListener;

	/**
	 * On every config update this reloads content by name and rebuilds. A missing config or panel
	 * entry sets contentData to null, which leaves the rebuilt panel empty.
	 */
	protected UIConfigs.Listener configsListener = new UIConfigs.Listener() {

		@Override
		public void onConfigsUpdated() {
			UIConfig config = UIConfigs.getInstance().getConfig();
			contentData = (config != null) ? config.getContentPanel(contentSourcePanelName) : null;
			activate();
		}
	};

	protected Widget.ActionListener widgetListener = new Widget.ActionListener() {

		@Override
		public void onAction(Widget widget, Widget.WidgetAction action) {
			processOnAction(widget, action);
		}
	};

	/**
	 * Widget2 clicks skip processOnAction and go straight to the listener with the widget's own
	 * action.
	 */
	protected Widget2.OnWidgetClickListener widget2Listener = new Widget2.OnWidgetClickListener() {

		@Override
		public void onClick(Widget2 widget2) {
			if (widgetsPanelListener != null) {
				widgetsPanelListener.onWidgets2PanelAction(WidgetsPanel.this, widget2, widget2.getAction());
			}
		}
	};

	public WidgetsPanel(Context context) {
		super(context);
	}

	/**
	 * The panel id and analytics name start as the source name; initContent may later replace the
	 * id with the content's "id". The header bar starts with an empty title.
	 */
	public WidgetsPanel(Context context, String contentSourceName, JSONObject contentData, WidgetsPanelListener listener) {
		super(context);

		this.contentSourcePanelName = contentSourceName;
		this.m_PanelId = contentSourcePanelName;
		this.m_AnalyticsName = m_PanelId;
		this.contentData = contentData;

		this.m_HeaderBar = ContentPanel.HeaderBar.create(this, "");
		this.widgetsPanelListener = listener;
	}

	@Override
	protected void doLayout(int w, int h) {
		super.doLayout(w, h);

		int x = 0;
		int y = 0;

		// The header spans the full width at the top. Its height passes through Screen.ddpY, so
		// the 0 set by initHeaderBar gives it no space.
		int hbh = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		m_HeaderBar.layout(x, y, x + w, y + hbh);
	}


	@Override
	public void activate() {
		super.activate();

		// The listener is registered before initContent, so a config update that arrives later
		// rebuilds the content through configsListener.
		UIConfigs.getInstance().addListener(configsListener);

		initContent();
	}

	@Override
	public void deactivate() {
		super.deactivate();

		UIConfigs.getInstance().removeListener(configsListener);
	}

	protected abstract void setBackColor(int backColor);
	protected abstract void clearContent();
	protected abstract void buildContent(JSONArray contentData, String contextUrl);

	protected void initHeaderBar(JSONObject headingData, String contextUrl) {
		ContentPanel.WidgetHeaderBar wHeaderBar = (ContentPanel.WidgetHeaderBar)m_HeaderBar;

		wHeaderBar.clearData();

		// Without a heading, the header height is set to 0, which collapses the header in
		// doLayout.
		if (headingData == null) {
			m_HeaderBar.m_ContentHeight = 0;
		}
		else {
			WidgetHelper.applyWidgetsHeaderData((ContentPanel.WidgetHeaderBar)m_HeaderBar, headingData);
		}

		// Moves the header above content views that were added after it.
		m_HeaderBar.bringToFront();
	}

	protected void initContent() {
		// Old content is cleared even when contentData is null, so a panel whose config entry
		// vanished ends up empty.
		clearContent();

		Analytics.getInstance().send(Analytics.Categories.NOTIFICATIONS, Analytics.Actions.INVOKE_WIDGETS_PANEL, new Analytics.Property[]{new Analytics.Property(Analytics.Properties.CONFIG_PANEL, contentSourcePanelName)});

		if (contentData != null) {

			// A panel-level content_base_url overrides the config-wide one. If neither exists, no
			// content items are built below, although the header and background still apply.
			String contentBaseUrl = contentData.optString("content_base_url", null);
			if (contentBaseUrl == null) {
				contentBaseUrl = ((UIConfigs.getInstance() != null) && (UIConfigs.getInstance().getConfig() != null)) ? UIConfigs.getInstance().getConfig().getContentBaseUrl() : null;
			}

			// Only the panel id is replaced; the analytics name keeps the source name.
			if (contentData.has("id")) {
				m_PanelId = contentData.optString("id");
			}

			JSONObject headingData = contentData.optJSONObject("heading");
			initHeaderBar(headingData, contentBaseUrl);

			// android_content wins whenever the key is present. If its value is not an object,
			// optJSONObject returns null and the content is skipped instead of falling back to
			// "content".
			JSONObject contentDataLocal = contentData.has("android_content") ? contentData.optJSONObject("android_content") : contentData.optJSONObject("content");
			if (contentDataLocal != null) {
				// Without a "back" object, the panel's current background color is reapplied.
				int backColor = m_BackgroundColor;

				JSONObject backData = contentDataLocal.optJSONObject("back");
				if (backData != null) {
					backColor = Utils.Colors.getColor(backData.optString("color"));
				}
				setBackColor(backColor);

				JSONArray contentList = contentDataLocal.optJSONArray("data");
				if ((contentList != null) && (contentBaseUrl != null)) {
					buildContent(contentList, contentBaseUrl);
				}
			}
		}

		// This hook runs after every build, with or without content, and does nothing here.
		updateMetaDataForKey();
	}

	protected void updateMetaDataForKey() {
	}

	/**
	 * This base version does nothing, so apply_meta_data actions have no visible effect unless a
	 * subclass overrides it.
	 */
	protected void applyMetaDataToWidgets(Map<String, Object> metaData) {
	}

	/**
	 * Direct children from getWidgets receive the meta data before the parent widget itself.
	 * Deeper levels are not visited here.
	 */
	protected void applyMetaDataToWidget(Widget widget, Map<String, Object> metaData) {
		ArrayList<Widget> widgets = widget.getWidgets();
		if (widgets != null) {
			for (Widget childWidget : widgets) {
				childWidget.applyMetaData(metaData);
			}
		}

		widget.applyMetaData(metaData);
	}

	protected void processOnAction(Widget widget, Widget.WidgetAction action) {
		// With no panel listener, every action is dropped, including apply_meta_data. Actions with
		// a null name are dropped as well.
		if (widgetsPanelListener != null) {
			String actionName = action.m_Name;
			if (actionName != null) {
				// apply_meta_data is handled inside the panel and never reaches the listener.
				if (actionName.equals("apply_meta_data")) {
					Map<String, Object> metaData = com.cynetor.vncoredata.utils.Utils.JSON.convertToMap("", action.m_Params);
					applyMetaDataToWidgets(metaData);
				}
				else {
					widgetsPanelListener.onWidgetsPanelAction(WidgetsPanel.this, widget, action);
				}
			}
		}
	}

	public static WidgetsPanel create(Context context, Object info, WidgetsPanelListener listener) {
		// Let the UI service supply a custom panel first
		CoreUIModule core = CoreUIModule.getInstance();
		CoreUIService uiService = core != null ? core.getCoreUIService() : null;
		if (uiService != null) {
			WidgetsPanel panel = uiService.createWidgetsPanel(context, info, listener);
			if (panel != null) {
				return panel;
			}
		}

		// When no service panel is returned, only JSONObject info is handled; any other info type
		// returns null.
		if (info instanceof JSONObject) {
			JSONObject jInfo = (JSONObject)info;

			String contentSourcePanelName = jInfo.optString("content_source");

			UIConfig config = UIConfigs.getInstance().getConfig();

			JSONObject contentData = (config != null) ? config.getContentPanel(contentSourcePanelName) : null;
			JSONObject specs = (contentData != null) ? contentData.optJSONObject("specs") : null;
			// A missing config, panel or specs defaults to a scroll panel. A specs name other than
			// scroll or list makes create return null.
			String specsName = (specs != null) ? specs.optString("name") : "scroll";
			if (specsName.equals("scroll")) {
				WidgetsPanel p = new WidgetsScrollPanel(context, contentSourcePanelName, contentData, listener);
				return p;
			}
			else if (specsName.equals("list")) {
				int baseTypesCount = WidgetHelper.CommonWidgetItem.getCount();
				// A "list" spec without a "params" object adds no custom types. For example, 5
				// common widget item types plus types_count 3
				// gives 8.
				JSONObject params = specs.optJSONObject("params");
				int customTypesCount = (params != null) ? params.optInt("types_count") : 0;
				int typesCount = baseTypesCount + customTypesCount;

				WidgetsPanel p = new WidgetsListPanel(context, contentSourcePanelName, contentData, listener, typesCount);
				return p;
			}
		}

		return null;
	}

	/**
	 * This overload always builds a scroll panel and bypasses both the UI service and the specs.
	 * contentData is null if the config or the panel entry is missing.
	 */
	public static WidgetsPanel create(Context context, String name, WidgetsPanelListener listener) {

		UIConfig config = UIConfigs.getInstance().getConfig();

		JSONObject contentData = (config != null) ? config.getContentPanel(name) : null;

		WidgetsPanel p = new WidgetsScrollPanel(context, name, contentData, listener);
		return p;
	}

	public String getPanelSourceName() {
		return contentSourcePanelName;
	}

	/**
	 * Receives every named Widget action other than apply_meta_data, plus every Widget2 click.
	 */
	public interface WidgetsPanelListener {

		void onWidgetsPanelAction(WidgetsPanel panel, Widget widget, Widget.WidgetAction action);
		void onWidgets2PanelAction(WidgetsPanel panel, Widget2 widget, WidgetAction action);
	}
}
