package com.cynetor.vncoreui.ui.panels;

import android.content.Context;
import android.widget.ListView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.controls.widgets.WidgetHelper;
import com.cynetor.vncoreui.ui.core.ListViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class WidgetsListPanel.
 */
public class WidgetsListPanel extends WidgetsPanel
{
    /**
     * Accumulates items across buildContent calls until clearContent empties it.
     */
    protected ListViewAdapter.DisplayDataList contentList = new ListViewAdapter.DisplayDataList(null);
    protected ListViewAdapter listAdaptor;
    protected ListView listView;

    /**
     * Instantiates a new widgets list panel.
     *
     * @param context              the context
     * @param contentSourcePanelName the content source panel name
     * @param contentData            the content data
     * @param widgetsPanelListener   the widgets panel listener
     * @param typesSize              the types size
     */
    public WidgetsListPanel(Context context, String contentSourcePanelName, JSONObject contentData, WidgetsPanelListener widgetsPanelListener, int typesSize)
    {
        super(context, contentSourcePanelName, contentData, widgetsPanelListener);
        listAdaptor = new ListViewAdapter(getContext(), typesSize);
        listView = new ListView(getContext());
        listView.setAdapter(listAdaptor);
        listView.setDividerHeight(0);
        // The list view is the panel's child that scrolls the content and fills the space below
        // the header bar.
        addView(listView);
    }

    /**
     * Do layout.
     *
     * @param contentWidth  the content width
     * @param contentHeight the content height
     */
    @Override
    protected void doLayout(int contentWidth, int contentHeight)
    {
        super.doLayout(contentWidth, contentHeight);

        int x = 0;
        int y = 0;
        int w = contentWidth;
        int h = contentHeight;

        // The list starts below the header bar, and its height is clamped at zero. For example,
        // with a content height of 800 and a 100 header, the list is placed at y=100 with height
        // 700.
        int headerBarHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        y += headerBarHeight;
        h = Math.max(h - headerBarHeight, 0);

        if (listView != null)
        {
            // Width is forced to the full content width, while height may be no more than the
            // space left below the header.
            listView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
            listView.layout(x, y, x + w, y + h);
        }
    }

    /**
     * Sets the back color.
     *
     * @param color the new back color
     */
    @Override
    protected void setBackColor(int color)
    {
        setBackgroundColor(color);
        // Assumes listView already exists when the color is applied.
        listView.setBackgroundColor(color);
    }

    /**
     * Clear content.
     */
    @Override
    protected void clearContent()
    {
        contentList.clear();
        // The adapter gets a new empty list rather than the cleared contentList.
        listAdaptor.Update(new ListViewAdapter.DisplayDataList(null));
    }

    /**
     * Build content.
     *
     * @param contentData the content data
     * @param contextUrl  the context url
     */
    @Override
    protected void buildContent(JSONArray contentData, String contextUrl)
    {
        // Appends to existing content without clearing it; null entries are skipped.
        for (int x = 0; x < contentData.length(); x++)
        {
            JSONObject data = contentData.optJSONObject(x);
            if (data != null)
            {
                WidgetHelper.addListItems(WidgetHelper.BASE_WIDTH, WidgetHelper.BASE_HEIGHT, contentList, data, contextUrl, widgetListener);
            }
        }

        listAdaptor.Update(contentList);
        // Layout is redone after the adapter update, so the list is re-measured against the new
        // content.
        doLayout();
    }
}
