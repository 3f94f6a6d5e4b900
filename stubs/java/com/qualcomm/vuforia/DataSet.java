// Stand-in for the Vuforia AR engine's DataSet (not served by any registry). Without the engine a target database
// cannot be read, so loading fails and the set stays empty.
package com.qualcomm.vuforia;

import java.io.File;

public final class DataSet {
    public static final int STORAGE_ABSOLUTE = 2;

    boolean active;

    public static boolean exists(String path, int storageType) {
        return storageType == STORAGE_ABSOLUTE && new File(path).isFile();
    }

    public boolean load(String path, int storageType) {
        return false;
    }

    public boolean isActive() {
        return active;
    }

    public int getNumTrackables() {
        return 0;
    }

    public Trackable getTrackable(int index) {
        return null;
    }
}
