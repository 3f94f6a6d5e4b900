/*
 * Wraps one child widget, built from "content", in a ScrollView, or in a HorizontalScrollView when
 * "direction" names another direction; it falls back to vertical when the direction is absent or
 * unrecognized. Activation, metadata, validation and sub-widget queries are forwarded to the
 * child. Measuring and layout size the scroll view to this widget's own bounds.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ScrollWidget2 extends Widget2 {

    private LinearListWidget2.Direction direction;
    private ViewGroup scrollView;
    private Widget2 widget;

    public ScrollWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {


        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {

        super.load(jsonData);

        Object jsonDirection = jsonData.opt("direction");
        String directionData = (String) WidgetHelper2.getWidgetPropertyData(jsonDirection);

        LinearListWidget2.Direction direction = LinearListWidget2.Direction.getDirection(directionData);

        if (direction == null) {

            direction = LinearListWidget2.Direction.VERTICAL;
        }

        // Must come before the scroll-view choice below, which reads this.direction.
        setDirection(direction);

        JSONObject widgetData = jsonData.optJSONObject("content");

        this.widget = WidgetHelper2.createWidget(getContext(), widgetData, this.listener, "", this.container);

        if (this.direction == LinearListWidget2.Direction.VERTICAL) {

            this.scrollView = new ScrollView(getContext());

        } else {

            this.scrollView = new HorizontalScrollView(getContext());
        }

        addView(this.scrollView);

        this.scrollView.addView(this.widget);
    }

    @Override
    public void activate() {

        super.activate();

        this.widget.activate();
    }

    @Override
    public void deactivate() {

        // Forwards to the child without calling super.deactivate().
        this.widget.deactivate();
    }

    @Override
    protected void doLayout(int w, int h) {

        super.doLayout(w, h);

        int scrollViewW = w;
        int scrollViewH = h;

        this.scrollView.layout(0, 0, scrollViewW, scrollViewH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The scroll view and the child are both measured at exactly this widget's measured width
        // and height.
        this.scrollView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        this.widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    @Override
    public void applyMetaData(Map<String, Object> metaData) {

        super.applyMetaData(metaData);

        this.widget.applyMetaData(metaData);
    }

    @Override
    public void clearMetaData() {

        super.clearMetaData();

        this.widget.clearMetaData();
    }

    @Override
    public String isValid() {

        // Validity is the child's result alone.
        return this.widget.isValid();
    }

    public void setDirection(LinearListWidget2.Direction direction) {

        this.direction = direction;
    }

    @Override
    public ArrayList<Widget2> getSubWidgets() {

        // Anonymous subclass whose instance initializer adds the single child.
        ArrayList<Widget2> subWidgets = new ArrayList<Widget2>()  {
            {
                add(ScrollWidget2.this.widget);
            }
        };

        return subWidgets;
    }
}
