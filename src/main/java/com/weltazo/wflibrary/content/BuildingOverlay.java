/*
 * Outdoor content built from a position, name and description, using icon id 0. It reports no
 * description URL, and its id and cell id are both always zero.
 */
package com.weltazo.wflibrary.content;

import com.google.android.gms.maps.model.LatLng;

public class BuildingOverlay extends WFOutdoorContent
{

    private static final long serialVersionUID = -1899458698075822113L;

    public BuildingOverlay(LatLng location, String name, String description)
    {
        super(location, name, description);
    }

    @Override
    public String getDescriptionUrl()
    {
        return null;
    }

    @Override
    public long getId()
    {
        return 0;
    }

    @Override
    public long getCellId()
    {
        return 0;
    }

}
