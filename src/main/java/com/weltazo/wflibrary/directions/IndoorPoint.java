package com.weltazo.wflibrary.directions;

import android.graphics.Point;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.database.Database;

/**
 * Represents a cartesian point on a map, specifically for drawing and calculating paths for
 * indoor directions.
 */
@Api
public class IndoorPoint implements DirectionsPoint {
    /**
     * The cell is looked up once, at construction.
     */
    private final CellEntity cell;
    private final Point point;

    /**
     * @param cellId A mapped point
     */
    public IndoorPoint(long cellId) {
        // Takes the cell's own coordinates as the point.
        cell = Database.getCellEntity(cellId);
        point = cell.getCoordinates();
    }

    /**
     * @param x The x coordinate
     * @param y The y coordinate
     * @param cellId The integer id of the cell entity
     */
    public IndoorPoint(int x, int y, long cellId) {
        // The given coordinates are kept as they are and may differ from the cell's; the cell ties
        // the point to a map.
        cell = Database.getCellEntity(cellId);
        point = new Point(x, y);
    }

    /**
     * @param cellId The integer id of the cell entity
     */
    public IndoorPoint(Point point, long cellId) {
        this.point = point;
        cell = Database.getCellEntity(cellId);
    }

    /**
     * @param facility
     */
    public IndoorPoint(FacilityEntity facility) {
        this.cell = Database.getCellEntity(facility.getCellId());
        this.point = facility.getCoordinates();
    }

    public CellEntity getCell() {
        return cell;
    }

    public Point getPoint() {
        return point;
    }

    @Override
    public long getMapId() {
        return cell.getMapId();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj == null) {
            result = false;
        } else if (obj == this) {
            result = true;
        } else if (obj.getClass() == this.getClass()) {
            IndoorPoint point = (IndoorPoint) obj;
            // Cells are compared by reference, so points match only when they hold the same
            // CellEntity instance.
            result = (
                    point.cell == this.cell &&
                    point.point.x == this.point.x &&
                    point.point.y == this.point.y
            );
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Equal points share x and y, so they hash the same. (3,5) and (5,3) both give 8.
        return point.x + point.y;
    }
}
