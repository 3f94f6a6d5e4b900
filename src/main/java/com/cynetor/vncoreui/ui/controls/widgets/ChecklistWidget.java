/*
 * setData rebuilds the rows from contentData. The old boxes and labels are removed from the
 * widget, the three lists are cleared, and each object in "items" gets an icon box, a label and a
 * checked flag at the same index. A tap on either the box or the label flips the flag through
 * setChecked, which also swaps the box image. When m_SizeHeight and m_SizeRatioH are both 0,
 * onMeasure makes the widget one row per item tall. layoutInFrame stacks the rows from the top of
 * the frame it is given, and update passes a WidgetHelper.Item's fields to setData so the widget
 * can act as its own list row.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.R;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Legacy "checklist": one row for each entry of "items" ({text, checked}), a check box and its
 * text; a tap on a row ticks or clears it.
 */
public class ChecklistWidget extends Widget implements ListViewAdapter.ListItemInterface {

    /**
     * Row height in layout units, turned into pixels with Screen.ddpY wherever it is used.
     */
    protected static final int ROW_HEIGHT = 44;

    /**
     * The three lists run in parallel: entry i of each belongs to row i, so they must always
     * change together.
     */
    protected List<ImageView> m_Boxes = new ArrayList<ImageView>();
    protected List<TextView> m_Labels = new ArrayList<TextView>();
    protected List<Boolean> m_Checked = new ArrayList<Boolean>();

    public ChecklistWidget(Context context) {
        super(context);
    }

    @Override
    public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
        super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);

        // Old views are removed before the lists are cleared, so a repeated setData does not pile
        // up earlier rows.
        for (View view : m_Boxes)
            removeView(view);
        for (View view : m_Labels)
            removeView(view);
        m_Boxes.clear();
        m_Labels.clear();
        m_Checked.clear();

        JSONArray items = contentData.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null)
                continue;
            // The index comes from the rows built so far, so skipped entries leave no gaps: items
            // [object, 5, object] give rows 0 and 1.
            final int index = m_Boxes.size();
            ImageView box = Utils.Icon.create(this, ImageView.ScaleType.FIT_CENTER);
            TextView label = Utils.Label.create(this, item.optString("text"), 20, Color.BLACK, 6, Gravity.CENTER_VERTICAL | Gravity.LEFT, false);
            OnClickListener toggle = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its row index; the next setData replaces every
                    // listener along with its row.
                    setChecked(index, !m_Checked.get(index));
                }
            };
            box.setOnClickListener(toggle);
            label.setOnClickListener(toggle);
            m_Boxes.add(box);
            m_Labels.add(label);
            // A false placeholder gives setChecked an entry to set, then the item's "checked"
            // value, false if missing, is applied and the image chosen.
            m_Checked.add(false);
            setChecked(index, item.optBoolean("checked", false));
        }
    }

    public void setChecked(int index, boolean checked) {
        m_Checked.set(index, checked);
        m_Boxes.get(index).setImageResource(checked ? R.drawable.checkbox_on_30 : R.drawable.checkbox_off_32);
    }

    public boolean isChecked(int index) {
        return m_Checked.get(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With 3 items the measured height becomes 3 times ddpY(44), while the measured width
        // stays as the base class measured it.
        if (m_SizeHeight == 0.0 && m_SizeRatioH == 0.0)
            setMeasuredDimension(getMeasuredWidth(), Screen.ddpY(ROW_HEIGHT) * m_Boxes.size());
    }

    @Override
    protected void layoutInFrame(int x, int y, int w, int h) {
        int rowH = Screen.ddpY(ROW_HEIGHT);
        // The box is two thirds of a row and centred in it: with rowH 66 px, the box is 44 px,
        // from top + 11 to top + 55.
        int boxSize = rowH * 2 / 3;
        for (int i = 0; i < m_Boxes.size(); i++) {
            int top = y + i * rowH;
            m_Boxes.get(i).layout(x, top + (rowH - boxSize) / 2, x + boxSize, top + (rowH + boxSize) / 2);
            int lx = x + boxSize + Screen.ddpX(10);
            TextView label = m_Labels.get(i);
            // The label is measured exactly to the width right of the box and gap (never below 0)
            // and to the row height, so its vertical gravity centres the text in the row.
            label.measure(MeasureSpec.makeMeasureSpec(Math.max(w - (lx - x), 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(rowH, MeasureSpec.EXACTLY));
            label.layout(lx, top, x + w, top + rowH);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void update(ListViewAdapter.BaseDataType data) {
        // Data of any other type is ignored and the current rows stay.
        if (data instanceof WidgetHelper.Item) {
            WidgetHelper.Item item = (WidgetHelper.Item) data;
            setData(item.data, item.envUrl, item.baseWidth, item.baseHeight, item.listener);
        }
    }
}
