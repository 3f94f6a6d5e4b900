package com.weltazo.wflibrary.directions;

import com.weltazo.wflibrary.api.Api;

/**
 * Represents the travel between two points outside the range of the building.
 * <p>
 * An {@link OutdoorPath} is made up multiple {@link OutdoorSegment}s, though one can choose
 * to create one single segment from start to end point.
 * </p>
 */
@Api
public class OutdoorSegment implements PathSegment {
    private final OutdoorPoint startPoint;
    private final OutdoorPoint endPoint;
    private DirectionsPoint previousPoint;
    private DirectionsPoint nextPoint;

    /**
     * @param startPoint Starting point geographic position
     * @param endPoint Ending point geographic position
     */
    @Api
    public OutdoorSegment(OutdoorPoint startPoint, OutdoorPoint endPoint) {
        // Previous and next default to this segment's own endpoints until a path links them to
        // neighbours.
        this.startPoint = startPoint;
        this.previousPoint = startPoint;
        this.endPoint = endPoint;
        this.nextPoint = endPoint;
    }

    /**
     * Always 0, whatever mapId the endpoints carry.
     */
    @Override
    public long getMapId() {
        return 0;
    }

    @Override
    public void setNextPoint(DirectionsPoint next) {
        this.nextPoint = next;
    }

    @Override
    public void setPreviousPoint(DirectionsPoint previous) {
        this.previousPoint = previous;
    }

    @Override
    @Api
    public OutdoorPoint getStartPoint() {
        return startPoint;
    }

    @Api
    @Override
    public OutdoorPoint getEndPoint() {
        return endPoint;
    }

    @Override
    public String toString() {
        // For example "[1.0,2.0 [0]; 3.0,4.0 [0]]".
        return "[" + startPoint + "; " + endPoint + "]";
    }
}
