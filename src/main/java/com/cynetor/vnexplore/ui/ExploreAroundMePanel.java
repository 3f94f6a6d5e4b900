package com.cynetor.vnexplore.ui;

import android.content.Context;
import android.graphics.Color;

import com.cynetor.vnlocationservice.Meridian;

/**
 * Around me: the kinds of places in the venue; a tap lists the nearest of that kind with the
 * walking time from the user's location.
 */
public class ExploreAroundMePanel extends ExploreListPanel {

    private static final Meridian.PlacemarkType[] TYPES = {
            Meridian.PlacemarkType.restaurant, Meridian.PlacemarkType.bar, Meridian.PlacemarkType.restroom,
            Meridian.PlacemarkType.shop, Meridian.PlacemarkType.atm, Meridian.PlacemarkType.first_aid,
            Meridian.PlacemarkType.customer_service, Meridian.PlacemarkType.elevator};

    public ExploreAroundMePanel(Context context) {
        super(context, "Around Me", false);
        m_PanelId = "explore_around_me_panel";

        for (Meridian.PlacemarkType type : TYPES) {
            addRow(type.getLabel(), 20, Color.BLACK, type);
        }
    }

    @Override
    protected void onRowClick(Object tag) {
        Meridian.PlacemarkType type = (Meridian.PlacemarkType) tag;
        pushContentPanel(new ExplorePOIsPanel(getContext(), type.getLabel(), type));
    }
}
