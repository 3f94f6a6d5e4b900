/*
 * Contract for a view hosting a Widget2 tree: it exposes a name, root widget and panel stack, and
 * takes actions, queries, progress and touch toggles, and widget metadata.
 */
package com.cynetor.vncoreui.ui.core;

import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetAction;
import com.cynetor.vncoreui.ui.source.DataSource;

import java.util.Map;

public interface Widget2Container {
	String getPanelName();
	Widget2 getWidget();

	ContentPanelStack getStack();

	void onAction(WidgetAction action);

	void prepareQueryInputMetaData(DataSource.Query query);

	void performQuery(DataSource.Query userQuery);
	
	void setProgressControl(boolean display);
	
	void setUIEnableTouch(boolean enabled);
	
	void applyWidgetMetaData(Map<String, Object> metaData);
	
}
