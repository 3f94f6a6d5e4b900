/*
 * Lists the parking lots of the shared ParkingLots store and rebuilds the list each time the store
 * reports a status change while the panel is active. A tap pushes a detail panel for the tapped
 * lot.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.graphics.Color;

import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vnshared.data.parking.ParkingLots;

/**
 * The venue's parking lots; a tap opens the lot with its directions.
 */
public class ExploreParkingLotsPanel extends ExploreListPanel {

    private DataActivity.Listener m_LotsListener = new DataActivity.Listener() {
        @Override
        public void onStatusChanged() {
            buildContent();
        }
    };

    public ExploreParkingLotsPanel(Context context, String title) {
        this(context, title, false);
    }

    protected ExploreParkingLotsPanel(Context context, String title, boolean fullScreen) {
        super(context, title, fullScreen);
        m_PanelId = "explore_parking_lots_panel";
    }

    @Override
    public void activate() {
        super.activate();
        // The listener is added before the refresh, so a status change the refresh triggers is not
        // missed. The list is then built right away from whatever is already loaded.
        ParkingLots.getInstance().addListener(m_LotsListener);
        ParkingLots.getInstance().refreshLots();
        buildContent();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Unregistering stops rebuilds while the panel is not shown.
        ParkingLots.getInstance().removeListener(m_LotsListener);
    }

    private void buildContent() {
        clearRows();
        ParkingLots.List lots = ParkingLots.getInstance().getList();
        if (lots == null || lots.isEmpty()) {
            // With no lots, status 2 shows the loading text and any other status shows the
            // no-information text.
            addRow(ParkingLots.getInstance().getStatus() == 2 ? "Loading..." : "No parking information is available.", 16, 0xFF7F7F7F, null);
            return;
        }
        for (ParkingLots.ParkingLot lot : lots) {
            // A lot colour of 0 falls back to black.
            addRow(lot.getDisplayName(), 20, lot.getColor() != 0 ? lot.getColor() : Color.BLACK, lot);
        }
    }

    @Override
    protected void onRowClick(Object tag) {
        pushContentPanel(new ExploreParkingLotPanel(getContext(), (ParkingLots.ParkingLot) tag));
    }
}
