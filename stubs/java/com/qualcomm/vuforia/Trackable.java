// Stand-in for the Vuforia AR engine's Trackable (not served by any registry): a named target of a data set.
package com.qualcomm.vuforia;

public class Trackable {
    private final int id;
    private final String name;

    Trackable(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean startExtendedTracking() {
        return true;
    }
}
