// Stand-in for the Vuforia AR engine's State (not served by any registry): the targets found in a frame.
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public final class State {
    final List<TrackableResult> results = new ArrayList<TrackableResult>();

    public int getNumTrackableResults() {
        return results.size();
    }

    public TrackableResult getTrackableResult(int index) {
        return results.get(index);
    }
}
