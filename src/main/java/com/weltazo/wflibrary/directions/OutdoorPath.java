package com.weltazo.wflibrary.directions;

import com.weltazo.wflibrary.api.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the travel between points starting and ending outside of the building.
 * <p>
 * An {@link OutdoorPath} is made up multiple {@link OutdoorSegment}s.
 * </p>
 */
@Api
public class OutdoorPath {
    /**
     * New paths default to walking.
     */
    private OutdoorPathMode mode = OutdoorPathMode.WALKING;
    private List<OutdoorSegment> segments = new ArrayList<>();

    @Api
    public enum OutdoorPathMode {
        @Api DRIVING("driving"),
        @Api WALKING("walking");

        String value;

        private OutdoorPathMode(String value) {
            this.value = value;
        }

        /**
         * The lowercase text form, for example "driving".
         */
        public String getValue() {
            return value;
        }
    }

    @Api
    public void setMode(OutdoorPathMode mode) {
        this.mode = mode;
    }

    @Api
    public OutdoorPathMode getMode() {
        return this.mode;
    }

    @Api
    public void addSegment(OutdoorSegment segment) {
        segments.add(segment);
    }

    /**
     * Get the list of segments in the OutdoorPath.
     * @return a list of outdoor segments in the path
     */
    @Api
    public List<OutdoorSegment> getSegments() {
        // Returns a copy, so callers cannot change this path's segments.
        return new ArrayList<>(segments);
    }

    /**
     * Get a string containing all points of the path.
     * @return an empty String if there are no segments or a list of "latitude,longitude" points
     * separated by semicolons, in the form of {@code <point 1>;<point 2>;...;<point n>}.
     */
    @Api
    public String getPoints() {
        // Lists each segment's start point, then the last segment's end point, so 3 segments give
        // 4 points. This relies on each segment starting where the previous one ended.
        String points = "";
        if (!segments.isEmpty()) {
            OutdoorPoint point;
            for (OutdoorSegment segment : segments) {
                point = segment.getStartPoint();
                points = points.concat(point.getLatitude() + "," + point.getLongitude() + ";");
            }

            // Add last segment's end point
            point = segments.get(segments.size() - 1).getEndPoint();
            points = points.concat(point.getLatitude() + "," + point.getLongitude());
        }

        return points;
    }
}
