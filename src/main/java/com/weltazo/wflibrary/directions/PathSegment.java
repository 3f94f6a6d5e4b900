/*
 * Shared view of indoor and outdoor segments, letting Path chain them.
 */
package com.weltazo.wflibrary.directions;

public interface PathSegment {

    /**
     * Zero marks an outdoor segment; Path treats positive values as indoor maps.
     */
    long getMapId();

    DirectionsPoint getStartPoint();

    DirectionsPoint getEndPoint();

    void setPreviousPoint(DirectionsPoint point);

    void setNextPoint(DirectionsPoint point);
}
