package com.dallemex.lib.activity;

import com.google.inject.Singleton;

/**
 * Clock backed by the system time.
 */
@Singleton
public class RealClock implements Clock {
    /**
     * Wall-clock time, which jumps if the device clock is changed.
     */
    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
