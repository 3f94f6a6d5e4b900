/*
 * Shows an Android ProgressBar centered in a widget and hides or shows it from an "animating"
 * flag. The flag is first read from the widget's JSON during load. After that it can change
 * through meta data: setMetaData stores a "meta-animating" template, and each applyMetaData call
 * resolves that template against the incoming values and sets the flag.
 */
package com.cynetor.vncoreui.ui.controls.widgets2;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.cynetor.vncoreui.ui.core.Widget2Container;

import java.util.Map;

import org.json.JSONObject;

public class ProgressWidget2 extends Widget2 {
    private ProgressBar progressBar;
    private boolean animating;

    public ProgressWidget2(Context context, JSONObject jsonData, OnWidgetClickListener listener, Widget2Container container) {
        super(context, jsonData, listener, container);
    }

    @Override
    protected void load(JSONObject jsonData) {
        // The bar is created and added before super.load runs, so progressBar is already non-null
        // for any overridden method the base load may call.
        progressBar = new ProgressBar(getContext());
        addView(progressBar);

        super.load(jsonData);

        Boolean animatingData = (Boolean) WidgetHelper2.getWidgetPropertyData(jsonData.opt("animating"));
        // If the "animating" property is missing or null, the flag falls back to false and the bar
        // starts hidden (GONE).
        setAnimating(animatingData != null ? animatingData : false);
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);

        // AT_MOST lets the bar keep its natural size, capped at the widget size. For example, a
        // 48x48 bar in a 200x100 widget is laid out at (76, 26), because (200-48)/2 = 76 and
        // (100-48)/2 = 26.
        progressBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));

        // Center the progress bar
        int pW = progressBar.getMeasuredWidth();
        int pH = progressBar.getMeasuredHeight();

        int pX = (width - pW) / 2;
        int pY = (height - pH) / 2;

        progressBar.layout(pX, pY, pX + pW, pY + pH);
    }

    @Override
    public void applyMetaData(Map<String, Object> values) {
        super.applyMetaData(values);

        applyAnimatingMetaData(values);
    }

    private void applyAnimatingMetaData(Map<String, Object> values) {
        // A null result leaves the current state unchanged. Any other result is cast to Boolean,
        // so the template must resolve to a boolean.
        Object result = WidgetHelper2.constructValueFromMetaData(metaData, values, "meta-animating");

        if (result != null) {
            setAnimating((Boolean) result);
        }
    }

    @Override
    public void setMetaData(JSONObject contentData) {
        super.setMetaData(contentData);

        // Animating
        Object animatingData = contentData.opt("meta-animating");
        if (animatingData != null) {
            // The template is stored only when present, so a content update without
            // "meta-animating" keeps the earlier template.
            metaData.put("meta-animating", animatingData);
        }
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        // The animating field only records the flag; the visibility change is what actually hides
        // or shows the bar.
        progressBar.setVisibility(animating ? View.VISIBLE : View.GONE);
    }
}
