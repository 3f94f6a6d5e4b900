// Stand-in for the Vuforia AR engine's ObjectTracker (not served by any registry): bare members; the engine's
// init refuses (Vuforia), so no data set is ever made.
package com.qualcomm.vuforia;

public final class ObjectTracker extends Tracker {

    public static int getClassType() {
        return 1;
    }

    public DataSet createDataSet() {
        return null;
    }

    public boolean activateDataSet(DataSet dataSet) {
        return false;
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        return false;
    }

    public DataSet getActiveDataSet() {
        return null;
    }

    public boolean destroyDataSet(DataSet dataSet) {
        return false;
    }
}
