// Stand-in for the Vuforia AR engine's Tracker (not served by any registry): bare members.
package com.qualcomm.vuforia;

public class Tracker {

    public boolean start() {
        return false;
    }

    public void stop() {
    }
}
