/*
 * Builds its child widgets from the "widgets" array through the shared helper in
 * LinearLayoutWidget. Layout puts each child at its own offset in the frame, so children can
 * overlap. As a list row, it rebuilds itself from a WidgetHelper.Item passed to update.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.view.View;

import com.cynetor.vncoreui.ui.core.ListViewAdapter;

import org.json.JSONObject;

/**
 * Legacy "frame": the widgets of its "widgets" array over each other, each at its "pos" (base
 * units; no position is the top left corner).
 */
public class FrameWidget extends Widget implements ListViewAdapter.ListItemInterface {

    public FrameWidget(Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
        super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
        LinearLayoutWidget.addSubWidgets(this, contentData, envUrl, actionListener);
    }

    @Override
    protected void layoutInFrame(int x, int y, int w, int h) {
        for (Widget widget : widgets) {
            // Each child takes its natural size, up to the frame's width and height.
            widget.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            // The offset is the child's position ratio times the frame size, and a negative ratio
            // is clamped to 0. Example: ratio 0.25 in a 400-pixel-wide frame puts the child 100
            // pixels right of x.
            int wx = x + (int) (Math.max(widget.getXPosRatio(), 0) * w);
            int wy = y + (int) (Math.max(widget.getYPosRatio(), 0) * h);
            widget.layout(wx, wy, wx + widget.getMeasuredWidth(), wy + widget.getMeasuredHeight());
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void update(ListViewAdapter.BaseDataType data) {
        // Data of any other type is ignored.
        if (data instanceof WidgetHelper.Item) {
            WidgetHelper.Item item = (WidgetHelper.Item) data;
            setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
        }
    }
}
