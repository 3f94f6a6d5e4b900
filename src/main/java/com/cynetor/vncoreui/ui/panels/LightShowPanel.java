/*
 * Cycles the panel's background through a list of colours on a timer. The constructor reads the
 * colours and the interval, with defaults. activate starts the cycle, and deactivate cancels it.
 * m_Index persists between runs, so the cycle resumes where it stopped.
 */
package com.cynetor.vncoreui.ui.panels;

import android.content.Context;
import android.view.View;

import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vncoreui.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Light show: the whole screen shows the colors of "colors" in turn, each for "interval" ms
 * (500 by default), as long as the panel is shown; a tap ends it with "back".
 */
public class LightShowPanel extends ContentPanel {

    protected int[] m_Colors;
    protected long m_Interval;
    protected int m_Index = 0;

    /**
     * Shows the current colour, advances the index with wraparound, then posts itself again after
     * the interval.
     */
    private final Runnable m_Next = new Runnable() {
        @Override
        public void run() {
            setBackgroundColor(m_Colors[m_Index]);
            m_Index = (m_Index + 1) % m_Colors.length;
            postDelayed(this, m_Interval);
        }
    };

    public static ContentPanel create(Context context, Object params) {
        // Params that are not a JSONObject are treated as empty, so all defaults apply.
        return new LightShowPanel(context, params instanceof JSONObject ? (JSONObject) params : new JSONObject());
    }

    protected LightShowPanel(Context context, JSONObject params) {
        super(context, 0xFF000000, true);

        JSONArray colors = params.optJSONArray("colors");
        if (colors == null || colors.length() == 0) {
            // With no colours given, it alternates white and black.
            m_Colors = new int[]{0xFFFFFFFF, 0xFF000000};
        } else {
            m_Colors = new int[colors.length()];
            for (int i = 0; i < colors.length(); i++)
                m_Colors[i] = Utils.Colors.getColor(colors.optString(i));
        }
        // The interval is at least 50 ms. Example: 10 becomes 50.
        m_Interval = Math.max(params.optLong("interval", 500), 50);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction("back", null);
            }
        });
    }

    @Override
    public void activate() {
        super.activate();
        // Cancels any running cycle first, so activating twice does not start two chains.
        removeCallbacks(m_Next);
        post(m_Next);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        removeCallbacks(m_Next);
    }
}
