/*
 * Stacks child widgets built from the "widgets" array, vertically by default or horizontally.
 * setData reads the orientation and adds the children. With no fixed or ratio height, a vertical
 * layout measures as tall as its children plus a gutter share. layoutInFrame then places the
 * children one after another from the frame's top left corner. addSubWidgets is also used by
 * FrameWidget.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.view.View;

import com.cynetor.vncoreui.ui.core.ListViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Legacy "linear-layout": the widgets of its "widgets" array one after another, top to bottom,
 * or left to right when "orientation" is "horizontal".
 */
public class LinearLayoutWidget extends Widget implements ListViewAdapter.ListItemInterface {

    protected boolean m_Horizontal = false;

    public LinearLayoutWidget(Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
        super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

        // Any value other than exactly "horizontal", or no value at all, gives vertical.
        m_Horizontal = "horizontal".equals(contentData.optString("orientation"));
        addSubWidgets(this, contentData, envUrl, actionListener);
    }

    /**
     * Builds the widgets of the "widgets" array as children of the container.
     */
    static void addSubWidgets(Widget container, JSONObject contentData, String envUrl, ActionListener actionListener) {
        JSONArray list = contentData.optJSONArray("widgets");
        // A missing array adds nothing. A widget the helper returns as null is skipped.
        for (int i = 0; list != null && i < list.length(); i++) {
            Widget widget = WidgetHelper.createWidget(container.getContext(), list.optJSONObject(i), envUrl, actionListener);
            if (widget != null) {
                // Adds to both lists: widgets drives the measure and layout loops, and addView
                // attaches the child to the view tree.
                container.widgets.add(widget);
                container.addView(widget);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a vertical layout without a set height measures its children. A horizontal one
        // keeps the size from the superclass.
        if (m_SizeHeight == 0.0 && m_SizeRatioH == 0.0 && !m_Horizontal) {
            int w = getMeasuredWidth();
            int h = 0;
            for (Widget widget : widgets) {
                widget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                h += widget.getMeasuredHeight();
            }
            // Adds twice m_GutterY of the summed height. Example: children 100 and 50 pixels high
            // with m_GutterY 0.1 give 150 + 30 = 180.
            setMeasuredDimension(w, h + (int) (h * m_GutterY * 2));
        }
    }

    @Override
    protected void layoutInFrame(int x, int y, int w, int h) {
        for (Widget widget : widgets) {
            if (m_Horizontal) {
                // In a row, each child gets the full frame height and its natural width. Widths
                // are not fitted to w.
                widget.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                int ww = widget.getMeasuredWidth();
                widget.layout(x, y, x + ww, y + h);
                x += ww;
            } else {
                // In a column, each child gets the full frame width and its natural height, and
                // the next one starts below it.
                widget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                int wh = widget.getMeasuredHeight();
                widget.layout(x, y, x + w, y + wh);
                y += wh;
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void update(ListViewAdapter.BaseDataType data) {
        if (data instanceof WidgetHelper.Item) {
            WidgetHelper.Item item = (WidgetHelper.Item) data;
            setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
        }
    }
}
