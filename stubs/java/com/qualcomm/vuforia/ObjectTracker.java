// Stand-in for the Vuforia AR engine's ObjectTracker (not served by any registry): keeps its data sets.
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public final class ObjectTracker extends Tracker {
    private final List<DataSet> dataSets = new ArrayList<DataSet>();
    private DataSet active;

    public static int getClassType() {
        return 1;
    }

    public DataSet createDataSet() {
        DataSet d = new DataSet();
        dataSets.add(d);
        return d;
    }

    public boolean activateDataSet(DataSet dataSet) {
        if (!dataSets.contains(dataSet) || active != null) {
            return false;
        }
        active = dataSet;
        dataSet.active = true;
        return true;
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        if (active != dataSet || dataSet == null) {
            return false;
        }
        active = null;
        dataSet.active = false;
        return true;
    }

    public DataSet getActiveDataSet() {
        return active;
    }

    public boolean destroyDataSet(DataSet dataSet) {
        return active != dataSet && dataSets.remove(dataSet);
    }
}
