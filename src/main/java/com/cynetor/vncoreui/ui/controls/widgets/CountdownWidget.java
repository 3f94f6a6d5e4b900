/*
 * Shows a countdown label that fills the widget and re-renders itself once a second. setData reads
 * the target date and the done text from the content JSON. update refreshes the label and
 * schedules the next tick while time is left. Detaching from the window cancels the pending tick.
 * When the widget has no fixed or ratio height, onMeasure sizes it to the label's height.
 */
package com.cynetor.vncoreui.ui.controls.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONObject;

import java.util.Date;

/**
 * Legacy "countdown": the time left until "date" (ISO 8601) as "D days HH:MM:SS", ticking each
 * second while shown; "done-text" (or nothing) once the date has passed.
 */
public class CountdownWidget extends Widget {

    protected TextView m_TextView;
    protected Date m_Date;
    protected String m_DoneText;

    /**
     * The single tick runnable, so removeCallbacks(m_Tick) can find and cancel any pending tick.
     */
    private final Runnable m_Tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountdownWidget(Context context) {
        super(context);
        m_TextView = Utils.Label.create(this, "", 28, Color.BLACK, 20, Gravity.CENTER, false);
    }

    @Override
    public void setData(JSONObject contentData, String envUrl, double baseWidth, double baseHeight, ActionListener actionListener) {
        super.setData(contentData, envUrl, baseWidth, baseHeight, actionListener);
        // A missing or unreadable date gives null, and update then shows the done text at once.
        m_Date = com.cynetor.vncoredata.utils.Utils.JSON.optIsoDate(contentData, "date", null);
        m_DoneText = contentData.optString("done-text", "");
    }

    /**
     * Whole days, then hours, minutes and seconds; the sub-second remainder is dropped. Example:
     * 90061000 ms is 90061 s, which gives "1 days 01:01:01".
     */
    protected static String format(long millis) {
        long seconds = millis / 1000;
        return String.format("%d days %02d:%02d:%02d", seconds / 86400, (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
    }

    @Override
    public void update() {
        // Drops any pending tick first, so repeated calls keep at most one tick queued.
        removeCallbacks(m_Tick);
        long left = m_Date != null ? m_Date.getTime() - System.currentTimeMillis() : 0;
        m_TextView.setText(left > 0 ? format(left) : m_DoneText);
        // Rescheduling stops once the date is reached, so a finished countdown no longer runs.
        if (left > 0)
            postDelayed(m_Tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(m_Tick);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a set height, the height comes from the label measured at the widget's full
        // width with unlimited height.
        if (m_SizeHeight == 0.0 && m_SizeRatioH == 0.0) {
            m_TextView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
            setMeasuredDimension(getMeasuredWidth(), m_TextView.getMeasuredHeight());
        }
    }

    @Override
    protected void layoutInFrame(int x, int y, int w, int h) {
        m_TextView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        m_TextView.layout(x, y, x + w, y + h);
    }
}
