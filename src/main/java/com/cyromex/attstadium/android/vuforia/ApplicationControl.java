package com.cyromex.attstadium.android.vuforia;

import com.qualcomm.vuforia.State;

/**
 * What ApplicationSession asks of the AR screen: tracker set-up and tear-down, the end of
 * initialization (null exception on success) and the per-frame update.
 */
public interface ApplicationControl {

    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    void onInitARDone(ApplicationException e);

    void onQCARUpdate(State state);
}
