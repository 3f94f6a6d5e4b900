// Stand-in for the Vuforia AR engine's TrackableResult (not served by any registry): a target found in a frame.
package com.qualcomm.vuforia;

public class TrackableResult {
    private final Trackable trackable;

    TrackableResult(Trackable trackable) {
        this.trackable = trackable;
    }

    public Trackable getTrackable() {
        return trackable;
    }
}
