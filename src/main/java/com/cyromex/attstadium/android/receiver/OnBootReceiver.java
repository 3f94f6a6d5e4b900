/*
 * Asks the application singleton to schedule geofence registration again whenever this receiver
 * fires, without reading the incoming intent's action or extras.
 */
package com.cyromex.attstadium.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyromex.attstadium.android.AttStadiumApplication;

/**
 * Receives the boot intent to reschedule geofence registration
 */
public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    	AttStadiumApplication.getInstance().scheduleGeofenceRegistration();
    }
}
