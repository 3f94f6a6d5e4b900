// Stand-in for the Vuforia AR engine's TrackerManager (not served by any registry): bare members; the engine's
// init refuses (Vuforia), so no tracker is ever made.
package com.qualcomm.vuforia;

public final class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public Tracker initTracker(int type) {
        return null;
    }

    public Tracker getTracker(int type) {
        return null;
    }

    public boolean deinitTracker(int type) {
        return false;
    }
}
