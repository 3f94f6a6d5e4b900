/*
 * Builds one row per venue map from the location service and tags each row with its map. The map
 * whose id matches mapId gets a check mark and a different colour.
 */
package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.graphics.Color;

import com.cynetor.vnlocationservice.Meridian;

/**
 * Popup listing the venue's map levels; the current one is marked. A tap reports the level and
 * closes the popup.
 */
public class ExploreLevelsPanel extends ExploreListPanel {

    public interface Listener {
        void onSelectMap(Meridian.MeridianMap map);
    }

    private Listener m_Listener;

    public ExploreLevelsPanel(Context context, String mapId, Listener listener) {
        super(context, "Levels", false);
        m_Listener = listener;

        Meridian.MeridianMaps maps = Meridian.getInstance().getMaps();
        if (maps != null) {
            for (Meridian.MeridianMap map : maps) {
                // Case-insensitive match; a null mapId marks no row.
                boolean current = map.getId().equalsIgnoreCase(mapId);
                addRow(current ? "\u2713 " + map.getName() : map.getName(), 20, current ? 0xFF1F3F7F : Color.BLACK, map);
            }
        }
    }

    @Override
    protected void onRowClick(Object tag) {
        // A tap always closes the popup before the chosen map is reported.
        closePopupPanel();
        m_Listener.onSelectMap((Meridian.MeridianMap) tag);
    }
}
