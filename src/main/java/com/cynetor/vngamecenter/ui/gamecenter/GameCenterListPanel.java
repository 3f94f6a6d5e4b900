/*
 * Base for the game center panels: a header bar on top and, below it, a vertical column of text
 * rows inside a scroll view. Subclasses call addHeading and addRow to append rows, and clearRows
 * to empty the column before rebuilding it. doLayout places the header and the scroll view by hand
 * and sizes the column to its content.
 */
package com.cynetor.vngamecenter.ui.gamecenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.core.ContentPanel;

/**
 * Game center panel showing a header and a scrolling column of text rows; the subclasses fill
 * the rows from the game data.
 */
public abstract class GameCenterListPanel extends ContentPanel {

    protected ScrollView m_ScrollView;
    protected LinearLayout m_ContentLayout;

    public GameCenterListPanel(Context context, String title) {
        super(context);

        m_HeaderBar = HeaderBar.create(this, title);
        m_ScrollView = new ScrollView(context);
        m_ContentLayout = new LinearLayout(context);
        m_ContentLayout.setOrientation(LinearLayout.VERTICAL);
        m_ContentLayout.setPadding(Screen.ddpX(10), Screen.ddpY(10), Screen.ddpX(10), Screen.ddpY(10));
        m_ScrollView.setBackgroundColor(m_BackgroundColor);
        m_ScrollView.addView(m_ContentLayout);
        addView(m_ScrollView);
    }

    /** A heading row. */
    protected TextView addHeading(String text) {
        return addRow(text, 20, Color.BLACK, null);
    }

    /** A row; with a listener it is tappable and carries the tag. */
    protected TextView addRow(String text, int size, int color, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(size);
        row.setTextColor(color);
        row.setPadding(0, Screen.ddpY(6), 0, Screen.ddpY(6));
        // Without a listener the row is plain text; the caller sets any tag on the returned view.
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        // Rows are appended in call order, so subclasses build their content top to bottom.
        m_ContentLayout.addView(row);
        return row;
    }

    protected TextView addRow(String text) {
        // Default body row: size 16, grey, not tappable.
        return addRow(text, 16, 0xFF595959, null);
    }

    protected void clearRows() {
        // Click listeners go with the removed rows, so a rebuild starts from nothing.
        m_ContentLayout.removeAllViews();
    }

    @Override
    protected void doLayout(int contentWidth, int contentHeight) {
        int headerH = Screen.ddpY(m_HeaderBar.m_ContentHeight);

        m_HeaderBar.layout(0, 0, contentWidth, headerH);
        // A height spec of 0 is UNSPECIFIED, so the column measures to its full content height,
        // which the scroll view then scrolls.
        m_ContentLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0);
        m_ContentLayout.layout(0, 0, contentWidth, m_ContentLayout.getMeasuredHeight());
        // The scroll view runs from the header's bottom to contentHeight; Math.max keeps its
        // bottom from rising above its top, e.g. header 50 and content 30 give a zero-height view.
        m_ScrollView.layout(0, headerH, contentWidth, Math.max(contentHeight, headerH));
    }
}
