// Stand-in for the Vuforia AR engine's Tracker (not served by any registry).
package com.qualcomm.vuforia;

public class Tracker {
    private boolean started;

    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }
}
