package com.weltazo.wflibrary.directions;

import com.weltazo.wflibrary.api.Api;

/**
 * Represents a geographic position for {@link OutdoorPath}.
 */
@Api
public class OutdoorPoint implements DirectionsPoint {

    private final double lat;
    private final double lng;
    /**
     * The two-argument constructor leaves this at 0.
     */
    private final long mapId;

    @Api
    public OutdoorPoint(double lat, double lng) {
        this(lat, lng, 0);
    }

    /**
     * @param lat Latitude to indicate the point's northern/southern position
     * @param lng Longitude to indicate the point's eastern/western position
     * @param mapId Map associated with the point.
     */
    public OutdoorPoint(double lat, double lng, long mapId) {
        // No range checks are made on lat or lng.
        this.lat = lat;
        this.lng = lng;
        this.mapId = mapId;
    }

    /**
     * Get the latitude of this outdoor point.
     * @return A value between -90 and 90, to indicate the northern/southern
     * degrees north or south of the equator -- not the magnetic north pole.
     */
    @Api
    public double getLatitude() {
        return lat;
    }

    /**
     * Get the longitude of this outdoor point.
     * @return A value between -180 and 180 or 0 to 360 depending on how the coordinates
     * are specified.
     */
    @Api
    public double getLongitude () {
        return lng;
    }

    @Override
    public long getMapId() {
        return mapId;
    }

    @Override
    public String toString() {
        // For example "45.5,-73.6 [0]".
        return lat + "," + lng + " [" + mapId + "]";
    }
}
