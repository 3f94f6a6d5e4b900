/*
 * Base for the explore lists. The constructor builds a header bar above a scroll view that holds a
 * vertical column, and addRow appends text rows to that column. A tap on a row with a tag goes
 * through onClick to the subclass's onRowClick with that tag. doLayout places the header at the
 * top and gives the scroll view the rest of the height.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.core.ContentPanel;

/**
 * Explore panel showing a header and a scrolling column of text rows; tappable rows carry a tag
 * and go to onRowClick.
 */
public abstract class ExploreListPanel extends ContentPanel implements View.OnClickListener {

    protected ScrollView m_ScrollView;
    protected LinearLayout m_ContentLayout;

    public ExploreListPanel(Context context, String title, boolean fullScreen) {
        super(context, fullScreen);

        m_HeaderBar = HeaderBar.create(this, title);
        m_ScrollView = new ScrollView(context);
        m_ContentLayout = new LinearLayout(context);
        m_ContentLayout.setOrientation(LinearLayout.VERTICAL);
        m_ContentLayout.setPadding(Screen.ddpX(10), Screen.ddpY(10), Screen.ddpX(10), Screen.ddpY(10));
        m_ScrollView.setBackgroundColor(m_BackgroundColor);
        m_ScrollView.addView(m_ContentLayout);
        addView(m_ScrollView);
    }

    /** A row; with a tag it is tappable. */
    protected TextView addRow(String text, int size, int color, Object tag) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(size);
        row.setTextColor(color);
        row.setPadding(0, Screen.ddpY(8), 0, Screen.ddpY(8));
        // Rows without a tag get no click listener, so headings and notes are not tappable.
        if (tag != null) {
            row.setTag(tag);
            row.setOnClickListener(this);
        }
        m_ContentLayout.addView(row);
        return row;
    }

    protected void clearRows() {
        m_ContentLayout.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        onRowClick(view.getTag());
    }

    protected abstract void onRowClick(Object tag);

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int headerH = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        m_HeaderBar.layout(0, 0, contentWidth, headerH);
        // Width is fixed to the panel, while a height spec of 0 (unspecified) lets the column take
        // its natural height, which the scroll view then scrolls.
        m_ContentLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
        m_ContentLayout.layout(0, 0, contentWidth, m_ContentLayout.getMeasuredHeight());
        // Math.max keeps the bottom from landing above the top: with contentHeight 40 and headerH
        // 60, the scroll view gets zero height instead of a negative one.
        m_ScrollView.layout(0, headerH, contentWidth, Math.max(contentHeight, headerH));
    }
}
