/*
 * Shows a toggle switch for a named preference and reports each change as an action. setData reads
 * the preference key and an optional "meta-checked" descriptor naming which metadata entry holds
 * the checked state. applyMetaData reads that entry to set the toggle, and every change to the
 * toggle sends an action carrying the key and the new checked value to the action listener.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCommandWidget extends Widget.CommandWidget{

    private String preferenceKey;
    private ToggleButton toggle;

    public SettingsCommandWidget(Context context) {
        super(context);

        toggle = new ToggleButton(context);
        // Sends an action named after the preference with params {"checked": value}. Because
        // setChecked fires this listener when the state changes, state set through applyMetaData
        // is reported as an action too.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("name", preferenceKey);

                    JSONObject params = new JSONObject();
                    params.put("checked", isChecked);
                    data.put("params", params);

                    WidgetAction action = new WidgetAction(data);
                    actionListener.onAction(SettingsCommandWidget.this, action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        addView(toggle);
    }

    @Override
    protected void layoutInFrame(int l, int t, int w, int h) {
        super.layoutInFrame(l, t, w, h);

        // Measuring with zero specs (UNSPECIFIED) gives the toggle its natural size.
        toggle.measure(0, 0);
        int tw = toggle.getMeasuredWidth();
        int th = toggle.getMeasuredHeight();
        // Right-aligned and vertically centered: with w 400, h 100 and a 120x60 toggle it spans x
        // 280 to 400 and y 20 to 80.
        toggle.layout(w - tw, (h - th)/2, w, (h - th)/2 + th);
    }
    @Override
    public void setData(JSONObject content, String envUrl, double width, double height, ActionListener actionListener) {
        super.setData(content, envUrl, width, height, actionListener);
        preferenceKey = content.optString("preference_key");

        JSONObject checkedMeta = content.optJSONObject("meta-checked");
        if (checkedMeta != null) {
            metaData.put("meta-checked", checkedMeta);
        }

        setAccessibilityData(content.optJSONObject("accessibility"));
    }
    @Override
    public void applyMetaData(Map<String, Object> data) {
        super.applyMetaData(data);

        if (data == null) { return; }

        JSONObject checkedMeta = metaData.get("meta-checked");
        if (checkedMeta != null) {
            String key = checkedMeta.optString("@key");
            if (key != null && data.containsKey(key)) {
                // The value under the key must be a non-null Boolean, or the cast and unboxing
                // throw.
                boolean checked = (Boolean)data.get(key);
                toggle.setChecked(checked);
            }
        }
    }
}
