/*
 * Implements Player's three listener interfaces and writes each callback to the debug or error
 * log. startSession stores the elapsedRealtime start, and getSessionTime reports the seconds since
 * then. Before any startSession the start is 0, so the times count from the origin of that clock.
 * Size changes are logged without a session time.
 */
package com.cynetor.vncoreui.ui.controls.player;

import android.os.SystemClock;

import com.cynetor.vncoredata.utils.CyneTorLog;

/**
 * Logs a playback session: states, errors, sizes and player infos, each with the time since
 * startSession.
 */
public class EventLogger implements Player.Listener, Player.InfoListener, Player.InternalErrorListener {

    private static final String TAG = "EventLogger";

    private long m_SessionStartMs;

    public void startSession() {
        m_SessionStartMs = SystemClock.elapsedRealtime();
        CyneTorLog.d(TAG, "start [0]");
    }

    public void endSession() {
        CyneTorLog.d(TAG, "end [" + getSessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        CyneTorLog.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onError(Exception e) {
        CyneTorLog.e(TAG, "playerFailed [" + getSessionTime() + "] " + e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        CyneTorLog.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onInfo(int what, int extra) {
        CyneTorLog.d(TAG, "info [" + getSessionTime() + ", " + what + ", " + extra + "]");
    }

    @Override
    public void onInternalError(Exception e) {
        CyneTorLog.e(TAG, "internalError [" + getSessionTime() + "] " + e);
    }

    private String getSessionTime() {
        // Formats with two decimals in the default locale, so 1500 ms after the start gives 1.50
        // with that locale's decimal separator.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - m_SessionStartMs) / 1000f);
    }
}
