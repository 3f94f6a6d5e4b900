/*
 * Shows a scrollable panel whose widgets come from the "meetup_create" section of the current UI
 * configuration, and reports to its Listener when a widget fires the "meetup" action. While
 * active, it listens for configuration updates; each update reloads the content data and calls
 * activate again so the panel picks up the new config. Any other widget action goes to the
 * inherited doAction.
 */
package com.cynetor.vnexplore.ui.meetup;

import android.content.Context;

import com.cynetor.vncoreui.data.UIConfig;
import com.cynetor.vncoreui.data.UIConfigs;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.panels.WidgetsPanel;
import com.cynetor.vncoreui.ui.panels.WidgetsScrollPanel;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetUpCreatePanel extends WidgetsScrollPanel {

	private Listener listener;
	
	public MeetUpCreatePanel(Context context, String contentSourcePanelName, JSONObject contentData, WidgetsPanel.WidgetsPanelListener widgetsPanelListener, Listener listener) {
		super(context, contentSourcePanelName, contentData, widgetsPanelListener);
		this.listener = listener;
	}

	@Override
	public void activate() {
		super.activate();
		
		// UIConfigs may have no instance yet; registration is then skipped, and deactivate makes
		// the same check before removing.
		if (UIConfigs.getInstance() != null) { 
			UIConfigs.getInstance().addListener(m_ConfigsListener);
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();

		if (UIConfigs.getInstance() != null) {
			UIConfigs.getInstance().removeListener(m_ConfigsListener);
		}
	}
	
	@Override
	protected void buildContent(JSONArray contentData, String contextUrl) {
				
		// Entries that are not JSON objects, or for which WidgetHelper returns no widget, are
		// skipped, so one bad item drops only its own widget. Each created widget sends its
		// actions to customWidgetListener.
		for (int index = 0; index < contentData.length(); index ++) {
			JSONObject obj = contentData.optJSONObject(index);
			if (obj != null) {
				Widget widget = WidgetHelper.createWidget(getContext(), obj, contextUrl, customWidgetListener);
				if (widget != null) {
					contentView.addView(widget);
				}
			}
		}
		
		doLayout();
	}
	
	protected UIConfigs.Listener m_ConfigsListener = new UIConfigs.Listener() {
		@Override
		public void onConfigsUpdated() {						
			UIConfig config = UIConfigs.getInstance().getConfig();
			// A missing config sets contentData to null rather than keeping the previous content.
			contentData = config != null ? config.getContentPanel("meetup_create") : null;
			activate();
		}
	};
	
	public static MeetUpCreatePanel createInstance(Context context, WidgetsPanel.WidgetsPanelListener wpl, Listener listener) {

		UIConfig config = UIConfigs.getInstance().getConfig();
		// Reads the same "meetup_create" section that the config listener reloads; a null config
		// gives the panel null content.
		JSONObject object = config != null ? config.getContentPanel("meetup_create") : null;
	
		return new MeetUpCreatePanel(context, "meetup_create", object, wpl, listener);
	}
	
	public static class Listener {
		public void onResult(MeetUpCreatePanel createPanel, boolean isOk) { }
	}
	
	protected Widget.ActionListener customWidgetListener = new Widget.ActionListener() {
		
		@Override
		public void onAction(Widget widget, Widget.WidgetAction action) {
			if (action != null) {
				String actionName = action.m_Name;
				// Only the exact name "meetup" counts as a result, and it always reports isOk as
				// true.
				if (actionName.equals("meetup")) {
					listener.onResult(MeetUpCreatePanel.this, true);
				} else {
					doAction(actionName, action.m_Params);
				}
			}
		}
	};
}
