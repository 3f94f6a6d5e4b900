/*
 * Concrete widgets panel that stacks the widgets built from the content data vertically inside a
 * ScrollView placed below the header bar. buildContent creates each item as a Widget2 first, falls
 * back to a Widget, and appends it to a vertical LinearLayout. Activation, deactivation, clearing
 * and meta-data application each walk that layout's direct children and forward the call to
 * whichever widget type each child is.
 */
package com.cynetor.vncoreui.ui.panels;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.widgets.Widget;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.controls.widgets2.Widget2;
import com.cynetor.vncoreui.ui.controls.widgets2.WidgetHelper2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetsScrollPanel extends WidgetsPanel {

	protected ScrollView scrollView = new ScrollView(getContext());
	protected LinearLayout contentView = new LinearLayout(getContext());

	public WidgetsScrollPanel(Context context, String contentSourceName, JSONObject contentData, WidgetsPanel.WidgetsPanelListener listener) {
		super(context, contentSourceName, contentData, listener);

		contentView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setPadding(0, 0, 0, 0);

		scrollView.addView(contentView);

		addView(scrollView);
	}

	@Override
	protected void doLayout(int w, int h) {
		super.doLayout(w, h);

		int x = 0;
		int y = 0;

		// The scroll area starts below the header, and its height is clamped at 0. For example, h
		// 800 with a 100 pixel header gives a 700 pixel area starting at y 100.
		int hbh = Screen.ddpY(m_HeaderBar.m_ContentHeight);
		y += hbh;
		h = Math.max(h - hbh, 0);

		// The content is measured at exact width but unbounded height, so it can be taller than
		// the scroll view, which then scrolls over it.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		contentView.layout(0, 0, w, contentView.getMeasuredHeight());

		scrollView.layout(x, y, x + w, y + h);
	}

	@Override
	public void activate() {
		// super.activate rebuilds the content through initContent, so this loop activates the
		// freshly built widgets.
		super.activate();

		for (int index = 0; index < contentView.getChildCount(); index++) {
			View view = contentView.getChildAt(index);

			if (view instanceof Widget) {
				((Widget) view).activate();
			}
			if (view instanceof Widget2) {
				((Widget2) view).activate();
			}
		}
	}

	@Override
	public void deactivate() {
		// Unlike activate, nothing is rebuilt here; the existing widgets are deactivated and stay
		// in place.
		super.deactivate();

		for (int index = 0; index < contentView.getChildCount(); index++) {
			View view = contentView.getChildAt(index);

			if (view instanceof Widget) {
				((Widget) view).deactivate();
			}
			if (view instanceof Widget2) {
				((Widget2) view).deactivate();
			}
		}
	}

	@Override
	protected void setBackColor(int backColor) {
		setBackgroundColor(backColor);
		contentView.setBackgroundColor(backColor);
	}

	@Override
	protected void clearContent() {
		// Each widget is deactivated before the layout drops all of its views.
		for (int index = 0; index < contentView.getChildCount(); index++) {
			View view = contentView.getChildAt(index);

			if (view instanceof Widget) {
				((Widget) view).deactivate();
			}
			if (view instanceof Widget2) {
				((Widget2) view).deactivate();
			}
		}

		contentView.removeAllViews();
	}

	@Override
	protected void buildContent(JSONArray contentData, String contextUrl) {
		// Non-object items are skipped. An item without "type" throws JSONException, which is
		// caught, so one bad item does not stop the rest.
		for (int index = 0; index < contentData.length(); index++) {
			JSONObject item = contentData.optJSONObject(index);
			if (item != null) {
				try {
					String type = item.getString("type");
					if (type != null) {
						View view = createContentItem(item, contextUrl);
						if (view != null) {
							contentView.addView(view);
						}
					}
				}
				catch (JSONException ex) {
				}
			}
		}

		// Layout runs once after all items are added, not once per item.
		doLayout();
	}

	protected View createContentItem(JSONObject item, String contextUrl) {
		// Widget2 creation is tried first with the widgets2_ prefix. Only when it returns null is
		// the item built as a Widget with the content base URL, and a null from both skips the
		// item.
		ViewGroup v = WidgetHelper2.createWidget(getContext(), item, widget2Listener, "widgets2_", null);
		if (v == null) {
			v = WidgetHelper.createWidget(getContext(), item, contextUrl, widgetListener);
		}

		return v;
	}

	@Override
	protected void applyMetaDataToWidgets(Map<String, Object> metaData) {
		// Widget children also pass the data to their direct sub-widgets through
		// applyMetaDataToWidget. Widget2 children receive it directly.
		for (int index = 0; index < contentView.getChildCount(); index++) {
			View view = contentView.getChildAt(index);

			if (view instanceof Widget) {
				Widget w = (Widget)view;
				applyMetaDataToWidget(w, metaData);
			}
			if (view instanceof Widget2) {
				Widget2 w = (Widget2)view;
				w.applyMetaData(metaData);
			}
		}
	}
}
