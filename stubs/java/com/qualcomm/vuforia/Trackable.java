// Stand-in for the Vuforia AR engine's Trackable (not served by any registry).
package com.qualcomm.vuforia;

public class Trackable {

    public boolean startExtendedTracking() {
        return false;
    }
}
