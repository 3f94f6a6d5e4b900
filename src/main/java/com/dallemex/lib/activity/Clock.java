package com.dallemex.lib.activity;

/**
 * Provides the current time.
 */
public interface Clock {
    /**
     * Epoch milliseconds; RealClock supplies them from System.currentTimeMillis.
     */
    public long getCurrentTimeMillis();
}
