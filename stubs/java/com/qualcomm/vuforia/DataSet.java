// Stand-in for the Vuforia AR engine's DataSet (not served by any registry): bare members; the engine's init
// refuses (Vuforia), so no target database is read.
package com.qualcomm.vuforia;

public final class DataSet {

    public static boolean exists(String path, int storageType) {
        return false;
    }

    public boolean load(String path, int storageType) {
        return false;
    }

    public boolean isActive() {
        return false;
    }

    public int getNumTrackables() {
        return 0;
    }

    public Trackable getTrackable(int index) {
        return null;
    }
}
