/*
 * Shows one parking lot: an optional line listing its sub-lots, then a heading and one row per
 * direction, or a notice when there are no directions. Tapping a direction that has a map URL
 * opens that URL in whatever app handles it.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.cynetor.vncoreui.ui.core.ContentPanel;
import com.cynetor.vnshared.data.parking.ParkingLots;

import org.json.JSONObject;

/**
 * One parking lot: its sub-lots and directions; a direction opens its map link.
 */
public class ExploreParkingLotPanel extends ExploreListPanel {

    /**
     * params: {"lot_uuid"} or {"display_name"} of a known lot; null when it names none.
     */
    public static ContentPanel create(Context context, Object params) {
        // Anything other than a JSONObject is treated as empty params.
        JSONObject json = (params instanceof JSONObject) ? (JSONObject) params : new JSONObject();
        ParkingLots lots = ParkingLots.getInstance();
        // The uuid is tried first; the display name is consulted only when no lot matches the
        // uuid.
        ParkingLots.ParkingLot lot = lots.getParkingLotByUuid(json.optString("lot_uuid", null));
        if (lot == null) {
            lot = lots.getParkingLotByName(json.optString("display_name", null));
        }
        return (lot != null) ? new ExploreParkingLotPanel(context, lot) : null;
    }

    public ExploreParkingLotPanel(Context context, ParkingLots.ParkingLot lot) {
        super(context, lot.getDisplayName(), false);
        m_PanelId = "explore_parking_lot_panel";

        if (lot.getSubLots() != null && !lot.getSubLots().isEmpty()) {
            // Sub-lots are joined with a comma and a space, for example "Includes A, B".
            addRow("Includes " + android.text.TextUtils.join(", ", lot.getSubLots()), 16, 0xFF595959, null);
        }
        if (lot.getDirections() == null || lot.getDirections().isEmpty()) {
            addRow("No directions are available for this lot.", 16, 0xFF7F7F7F, null);
            return;
        }
        addRow("Directions", 20, Color.BLACK, null);
        for (ParkingLots.ParkingLotDirection direction : lot.getDirections()) {
            // Rows with an empty map URL get a null tag and so cannot be tapped.
            addRow(direction.getLabel(), 18, 0xFF1F3F7F, direction.getMapUrl().length() > 0 ? direction.getMapUrl() : null);
        }
    }

    @Override
    protected void onRowClick(Object tag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) tag));
        // Android requires NEW_TASK when the context starting the activity is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
