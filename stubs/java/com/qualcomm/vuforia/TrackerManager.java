// Stand-in for the Vuforia AR engine's TrackerManager (not served by any registry).
package com.qualcomm.vuforia;

public final class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();
    private ObjectTracker objectTracker;

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public Tracker initTracker(int type) {
        if (type != ObjectTracker.getClassType()) {
            return null;
        }
        if (objectTracker == null) {
            objectTracker = new ObjectTracker();
        }
        return objectTracker;
    }

    public Tracker getTracker(int type) {
        return type == ObjectTracker.getClassType() ? objectTracker : null;
    }

    public boolean deinitTracker(int type) {
        if (getTracker(type) == null) {
            return false;
        }
        objectTracker = null;
        return true;
    }
}
