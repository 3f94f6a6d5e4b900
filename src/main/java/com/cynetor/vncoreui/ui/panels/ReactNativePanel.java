package com.cynetor.vncoreui.ui.panels;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.cynetor.vncoredata.utils.Screen;
import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONObject;

/**
 * Host panel of a React Native screen ("react_panel"). The app ships no React Native runtime, so
 * the panel shows its "title" header and says that the screen cannot be shown.
 */
public class ReactNativePanel extends ContentPanel {

    protected TextView m_Message;

    public ReactNativePanel(Context context, Object params) {
        super(context);

        String title = params instanceof JSONObject ? ((JSONObject) params).optString("title", "") : "";
        m_HeaderBar = HeaderBar.create(this, title);
        m_Message = Utils.Label.create(this, "This screen is not available in this version of the app.", 24, Color.DKGRAY, 6, Gravity.CENTER, true);
    }

    @Override
    protected void doLayout(int width, int height) {
        super.doLayout(width, height);
        int headerHeight = Screen.ddpY(m_HeaderBar.m_ContentHeight);
        m_HeaderBar.layout(0, 0, width, headerHeight);
        int gutter = Screen.ddpX(20);
        m_Message.measure(MeasureSpec.makeMeasureSpec(Math.max(width - gutter * 2, 0), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        int y = headerHeight + (height - headerHeight - m_Message.getMeasuredHeight()) / 2;
        m_Message.layout(gutter, y, width - gutter, y + m_Message.getMeasuredHeight());
    }
}
