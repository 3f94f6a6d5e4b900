/*
 * Holds one single-map leg of an indoor route and builds its drawing and length on demand. The
 * constructor fixes the map and seeds the previous and next points with the segment's own ends; a
 * path can relink them through setNextPoint and setPreviousPoint so getNextMap reports the map
 * that follows. createDrawable must run before getCost or getDrawable give useful results, since
 * it computes the raw cell route, scales its cost and wraps the traced GraphicsPath in a
 * DrawableIndoorSegment.
 */
package com.weltazo.wflibrary.directions;

import android.content.Context;
import android.graphics.Point;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.pathfinder.RawPath;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;

/**
 * Encapsulates segmentation data used in {@link IndoorPath}s.
 */
@Api
public class IndoorSegment implements PathSegment {
    private final IndoorPoint startPoint;
    private final IndoorPoint endPoint;
    private DrawableIndoorSegment drawable;
    private float cost;
    private final long mapId;
    /**
     * Both point types stay NOTHING until a caller sets a type such as STAIRS or END_ICON for that
     * end.
     */
    private DirectionsPointType startPointType = DirectionsPointType.NOTHING;
    private DirectionsPointType endPointType = DirectionsPointType.NOTHING;
    /**
     * Volatile so a value written by setActive on one thread is seen by isActive on another.
     */
    private volatile boolean active = false;
    private DirectionsPoint previousPoint;
    private DirectionsPoint nextPoint;

    @Api
    public enum DirectionsPointType {
        @Api STAIRS,
        @Api ESCALATOR,
        @Api ELEVATOR,
        @Api RAMP,
        @Api OUTDOOR_PORTAL,
        @Api START_ICON,
        @Api END_ICON,
        @Api WAYPOINT,
        @Api NOTHING;
    }

    /**
     * Throws when the two points lie on different maps, so the segment, its mapId and its drawable
     * always refer to one map.
     */
    public IndoorSegment(IndoorPoint startPoint, IndoorPoint endPoint) {
        if (startPoint.getMapId() != endPoint.getMapId()) {
            throw new IllegalArgumentException(
                    "Segments are restricted to one map"
            );
        }
        this.mapId = startPoint.getMapId();
        this.startPoint = startPoint;
        this.previousPoint = startPoint;
        this.endPoint = endPoint;
        this.nextPoint = endPoint;
    }

    public void createDrawable(Context context) {
        GraphicsPath path = new GraphicsPath();
        Point start = endPoint.getPoint();

        // The path is drawn backwards, from the end point to the start point.
        path.moveTo(start.x, start.y);

        // Portal types excluded for this context are passed to the calculator so the route avoids
        // them.
        int[] excludedPortals = Path.getExcludedPortalTypes(context);
        RawPath rawPath = RawPathCalculator.calculatePath(
                startPoint.getCell().getCellId(),
                new long[] { endPoint.getCell().getCellId() },
                excludedPortals
        );

        // Example: a raw cost of 120 with a scaling factor of 0.5 stores 60; the cost stays 0
        // until this method runs.
        MapEntity map = Database.getMap(getMapId());
        // Represents the path length using the same units as the map scale of the map.
        cost = rawPath.cost * map.getScalingFactor();

        // Walks the raw cells from last to first, so the line continues from the end point back
        // toward the start.
        for (int i = rawPath.cellIds.length - 1; i >= 0; i--) {
            path.lineTo(
                    rawPath.xCoordinates[i],
                    rawPath.yCoordinates[i]
            );
        }

        // Finishes at the start point's own coordinates, which can differ from its cell's
        // coordinates when the point was built from raw x and y.
        Point end = startPoint.getPoint();
        path.lineTo(end.x, end.y);

        drawable = new DrawableIndoorSegment(context, path, this);
    }

    @Api
    public float getCost() {
        return cost;
    }

    /**
     * Null until createDrawable has run.
     */
    public DrawableIndoorSegment getDrawable() {
        return drawable;
    }

    @Api
    public DirectionsPointType getEndPointType() {
        return endPointType;
    }

    @Api
    public DirectionsPointType getStartPointType() {
        return startPointType;
    }

    @Override
    @Api
    public IndoorPoint getStartPoint() {
        return startPoint;
    }

    @Override
    @Api
    public IndoorPoint getEndPoint() {
        return endPoint;
    }

    /**
     * @return The integer id of the map for this segment.
     */
    @Override
    public long getMapId() {
        return mapId;
    }

    public DirectionsPoint getNextPoint() {
        return nextPoint;
    }

    @Override
    public void setNextPoint(DirectionsPoint next) {
        this.nextPoint = next;
    }

    public DirectionsPoint getPreviousPoint() {
        return previousPoint;
    }

    @Override
    public void setPreviousPoint(DirectionsPoint previous) {
        this.previousPoint = previous;
    }

    public void setEndPointType(DirectionsPointType endPointIcon) {
        this.endPointType = endPointIcon;
    }

    public void setStartPointType(DirectionsPointType startPointIcon) {
        this.startPointType = startPointIcon;
    }

    /**
     * Tells the segment whether or not it should be animated
     * @param active Use true to animate the segment
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Get the map for which the next directions point is associated.
     */
    @Api
    public WFMapEntity getNextMap() {
        // Uses nextPoint, which equals endPoint and so this segment's map unless setNextPoint
        // linked a point on another map.
        return Database.getMap(nextPoint.getMapId());
    }
}
