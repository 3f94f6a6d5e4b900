/*
 * Holds static screen state set by initialize: the display metrics plus two scale factors. One
 * factor is the short side over 360 and the other the long side over 640, so they do not swap with
 * orientation. Until initialize runs, the scales are 1 and width, height and isTablet report 0 or
 * false. The helpers that take a Context read fresh metrics on each call instead.
 */
package com.cynetor.vncoredata.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen metrics. ddpX/ddpY turn design units into pixels, scaled to the short and long screen side
 * of a 360 x 640 design; dipY turns pixels back into design units.
 */
public class Screen {

    private static final float DESIGN_WIDTH = 360f;
    private static final float DESIGN_HEIGHT = 640f;

    public static Context uiContext = null;

    private static DisplayMetrics m_Metrics = null;
    private static float m_ScaleX = 1f;
    private static float m_ScaleY = 1f;

    public static void initialize(Context context) {
        m_Metrics = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(m_Metrics.widthPixels, m_Metrics.heightPixels);
        int longSide = Math.max(m_Metrics.widthPixels, m_Metrics.heightPixels);
        m_ScaleX = shortSide / DESIGN_WIDTH;
        // A 1080 x 1920 screen gives scale 3 on both axes, so ddpX(16) is 48 and dipY(96) is 32.
        m_ScaleY = longSide / DESIGN_HEIGHT;
    }

    public static int ddpX(double value) {
        return (int) Math.round(value * m_ScaleX);
    }

    public static int ddpY(double value) {
        return (int) Math.round(value * m_ScaleY);
    }

    public static int dipY(int pixels) {
        return Math.round(pixels / m_ScaleY);
    }

    public static int width() {
        return (m_Metrics != null) ? m_Metrics.widthPixels : 0;
    }

    public static int height() {
        return (m_Metrics != null) ? m_Metrics.heightPixels : 0;
    }

    public static boolean isTablet() {
        return m_Metrics != null
                && Math.min(m_Metrics.widthPixels, m_Metrics.heightPixels) / m_Metrics.density >= 600;
    }

    public static int getAvailableWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAvailableHeight(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Subtracts the system status bar height when that dimension resource exists, and
        // otherwise returns the full height.
        return (id > 0) ? height - context.getResources().getDimensionPixelSize(id) : height;
    }

    public static class Orientation {

        public static int currentOrientaton(Context context) {
            return currentOrientaton(context.getResources().getConfiguration());
        }

        public static int currentOrientaton(Configuration config) {
            return config.orientation;
        }

        public static boolean validOrientaton(int orientation) {
            // False for ORIENTATION_UNDEFINED and any other value.
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    || orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }
}
