/*
 * Read-only record of one cell: its id, grid coordinates, owning map id, portal type and region
 * id, all fixed at construction.
 */
package com.weltazo.wflibrary.content;

import android.graphics.Point;

public class CellEntity
{
    /**
     * Shared placeholder cell whose every field is -1.
     */
    public static CellEntity NULL = new CellEntity(-1, -1, -1, -1, -1, -1);

    private final long cellId;
    private final int xCoordinate;
    private final int yCoordinate;
    private final long mapId;
    private final int portalType;
    private final int regionId;


    public CellEntity(long cellId, int xCoordinate, int yCoordinate, long mapId, int portalType, int regionId)
    {
        this.cellId = cellId;
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.mapId = mapId;
        this.portalType = portalType;
        this.regionId = regionId;
    }

    public long getCellId()
    {
        return cellId;
    }

    public Point getCoordinates()
    {
        // A new Point is built on each call, so callers may change the result without affecting
        // this cell.
        return new Point(xCoordinate, yCoordinate);
    }

    public long getMapId()
    {
        return mapId;
    }

    public int getPortalType()
    {
        return portalType;
    }

    public int getRegionId()
    {
        return regionId;
    }

}
