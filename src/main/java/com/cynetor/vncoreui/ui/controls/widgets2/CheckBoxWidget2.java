/*
 * Wraps a platform CheckBox in a Widget2 that fills the widget's whole area. When the box is
 * tapped, its checked state is written into the widget's action parameters under "is_checked"
 * before the normal widget click handling runs. The CheckBox is created in load, sized exactly to
 * the widget in setMeasuredValues and placed at its full bounds in doLayout.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckBoxWidget2 extends Widget2 {

    private CheckBox checkBoxView;

    public CheckBoxWidget2(Context context, JSONObject jsonData,
                            OnWidgetClickListener listener,
                            Widget2Container container) {

        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        // The child is created before super.load runs. setAction and the layout overrides use it
        // with no null check, so they rely on load having run first.
        checkBoxView = new CheckBox(getContext());
        addView(checkBoxView);

        super.load(jsonData);
    }

    @Override
    protected void doLayout(int measuredWidth, int measuredHeight) {
        super.doLayout(measuredWidth, measuredHeight);

        checkBoxView.layout(0, 0, measuredWidth, measuredHeight);
    }

    @Override
    protected void setMeasuredValues(int measuredWidth, int measuredHeight) {
        checkBoxView.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void setAction(final WidgetAction action) {
        super.setAction(action);

        // The listener captures the action passed here, and a later setAction call replaces it. A
        // tap toggles the box before this listener runs, so isChecked already gives the new state.
        checkBoxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addIsCheckedValue();
                onWidgetClick();
            }

            private void addIsCheckedValue() {
                if (action != null) {
                    JSONObject params = action.getParams();
                    // Params are created when absent, so the first tap still carries is_checked.
                    // Existing keys are kept because the same object is updated.
                    if (params == null) params = new JSONObject();
                    try {
                        params.put("is_checked", checkBoxView.isChecked());
                        action.setParams(params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
