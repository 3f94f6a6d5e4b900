/*
 * Record of one facility holding its ids, map coordinates, name, urls, phone number, description
 * and visibility flag, plus two lazily filled values. The floor number is fetched from the
 * facility's map on first request and cached afterwards. The path distance is cached by
 * updateDistance or setDistance and read back through getLastDistance, which returns -1 until one
 * of them runs. The logo url is the only stored field that can be replaced after construction.
 */
package com.weltazo.wflibrary.content;

import android.content.Context;
import android.graphics.Point;

import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.pathfinder.PathNotFoundException;
import com.weltazo.wflibrary.pathfinder.RawPath;

public class FacilityEntity implements WFFacility, SubContent
{
    private static final long serialVersionUID = 1L;

    /**
     * Placeholder with -1 ids, coordinates and visibility and empty strings.
     */
    public static final FacilityEntity NULL = new FacilityEntity(-1L, -1L, -1L, -1, -1, "", "", "", "", "", -1);

    //////////////////// properties
    private float distance = -1.0f;
    /**
     * Integer.MIN_VALUE marks the floor as not yet fetched.
     */
    private int floorNumber = Integer.MIN_VALUE;

    //////////////////// immutable fields
    private final long facilityId;
    private final long mapId;
    private final long cellId;
    private final int xCoordinate;
    private final int yCoordiante;
    private final String facilityName;
    private final String facilityUrl;
    private final String phoneNumber;
    private final String description;
    private final int visibility;

    //////////////////// mutable fields
    private String thumbnailUrl;

    public FacilityEntity(long facilityId, long mapId, long cellId, int xCoordinate, int yCoordinate, String facilityName,
        String thumbnailUrl, String facilityUrl, String phoneNumber, String description, int visibility)
    {
        this.facilityId = facilityId;
        this.mapId = mapId;
        this.cellId = cellId;
        this.xCoordinate = xCoordinate;
        // Stored in the field spelled yCoordiante, which getCoordinates reads.
        yCoordiante = yCoordinate;
        this.facilityName = facilityName;
        this.thumbnailUrl = thumbnailUrl;
        this.facilityUrl = facilityUrl;
        this.phoneNumber = phoneNumber;
        this.description = description;
        this.visibility = visibility;
    }

    @Override
    public long getCellId()
    {
        return cellId;
    }

    @Override
    public String getDescriptionUrl()
    {
        return facilityUrl;
    }

    @Override
    public String getTitle()
    {
        return facilityName;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public String getName()
    {
        return facilityName;
    }

    @Override
    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    @Override
    public Point getCoordinates()
    {
        return new Point(xCoordinate, yCoordiante);
    }

    @Override
    public String getLogoUrl()
    {
        return thumbnailUrl;
    }

    @Override
    public void setLogoUrl(String logoUrl)
    {
        this.thumbnailUrl = logoUrl;
    }

    @Override
    public long getMapId()
    {
        return mapId;
    }

    @Override
    public int getFloorNumber()
    {
        if (floorNumber == Integer.MIN_VALUE) {
            // First call only: the map is looked up and its floor cached, so later calls skip the
            // lookup.
            WFMapEntity map = WFContentProvider.getMap(mapId);
            floorNumber = map.getFloorNumber();
        }
        return floorNumber;
    }

    @Override
    public String toString()
    {
        String toString = "facilityId = " + facilityId + "\n" + "facilityName = " + facilityName + "\n" + "cellId = "
            + cellId + "\n" + "facilityUrl = " + facilityUrl + "\n" + "thumbnailUrl = " + thumbnailUrl
            + "\n";
        return toString;
    }

    @Override
    public String getFacilityUrl()
    {
        // Joins the server string, the venue id, "/content/facility/" and this id; for id 42 it
        // ends in "content/facility/42". Nothing is inserted between the server string and the
        // venue id.
        return Globals.getServer() + Globals.VENUE_ID + "/" + "content/facility/" + facilityId;
    }

    @Override
    public float getLastDistance()
    {
        return distance;
    }

    @Override
    public float updateDistance(Context context, long startCellId)
    {
        try {
            // Pathfinding from the start cell to this facility's single cell.
            RawPath path = Path.getRawPath(context, startCellId, new long[] {cellId});
            // Path cost is scaled into distance by the map's scaling factor, e.g. cost 120 with
            // factor 0.25 gives 30.
            distance = path.cost * Database.getMap(mapId).getScalingFactor();
        } catch (PathNotFoundException e) {
            // An unreachable facility is stored as Float.MAX_VALUE instead of raising an error.
            distance = Float.MAX_VALUE;
        }
        return distance;
    }

    public int getVisibility()
    {
        return visibility;
    }

    @Override
    public void setDistance(float distance)
    {
        // Overwrites the cached distance without computing any path.
        this.distance = distance;
    }

    @Override
    public long getId()
    {
        return facilityId;
    }
}
