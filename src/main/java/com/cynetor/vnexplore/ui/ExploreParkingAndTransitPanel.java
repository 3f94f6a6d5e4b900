package com.cynetor.vnexplore.ui;

import android.content.Context;

/**
 * Parking and transit: the parking lots with their driving directions.
 */
public class ExploreParkingAndTransitPanel extends ExploreParkingLotsPanel {

    public ExploreParkingAndTransitPanel(Context context) {
        this(context, false);
    }

    public ExploreParkingAndTransitPanel(Context context, boolean fullScreen) {
        super(context, "Parking and Transit", fullScreen);
    }
}
