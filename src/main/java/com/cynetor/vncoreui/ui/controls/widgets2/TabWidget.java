/*
 * A Widget2 subtype whose load defers entirely to the base Widget2 load; it declares fields for a
 * tab frame and a content view.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;

import com.cynetor.vncoreui.ui.core.BaseView;
import com.cynetor.vncoreui.ui.core.Widget2Container;

import org.json.JSONObject;

public class TabWidget extends Widget2 {

    private FrameWidget2 tabs;
    private BaseView tabContent;

    public TabWidget(final Context context, final JSONObject jsonData, final OnWidgetClickListener listener, final Widget2Container container) {
        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        super.load(jsonData);
    }
}
