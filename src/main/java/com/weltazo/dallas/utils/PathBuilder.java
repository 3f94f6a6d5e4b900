/*
 * Builds a StaticPath between two named endpoints. Each name is first resolved to an indoor,
 * outdoor or portal point, then the pair of point types decides whether the path's start and end
 * are set from map coordinates or from latitude and longitude, and build is called with the
 * caller's listener. getPoint tries names in this order: empty or the current-location name, the
 * seat name, the entrance prefix, the parking prefix, and finally a facility title. Seat and
 * entrance data come from SeatManifestDatabase, opened and closed for each lookup. Parking points
 * come from the list handed to setParkings.
 */
package com.weltazo.dallas.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.weltazo.android.locate.LocationEntity;
import com.weltazo.dallas.content.ParkingOverlayItem;
import com.weltazo.dallas.seats.Entrance;
import com.weltazo.dallas.seats.Section;
import com.weltazo.dallas.userprofile.SeatManifestDatabase;
import com.weltazo.dallas.userprofile.UserProfileEntity;
import com.weltazo.wflibrary.content.WFContentProvider;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.directions.StaticPath;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.pathfinder.PathNotFoundException;
import com.weltazo.wflibrary.pathfinder.RawPathCalculator;

import java.util.List;

public class PathBuilder {

    private static final String LOG_TAG = PathBuilder.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Names and prefixes recognised by getPoint. The trailing space belongs to each prefix, so
     * "Entrance 12" yields the id "12", while a bare "Lot" does not match and falls through to the
     * facility search.
     */
    public static final String ENTRANCE_ENDPOINT = "Entrance ";
    public static final String CURRENT_LOCATION_ENDPOINT = "Current Location";
    public static final String MY_SEAT_ENDPOINT = "My Seat";
    public static final String PARKING_ENDPOINT = "Lot ";

    private final Context context;
    private final String name;
    /**
     * Section whose entrances are searched when an entrance endpoint is resolved; it is fixed at
     * construction, unlike startSection.
     */
    private final String currentSection;

    /**
     * Starts equal to currentSection and is replaced by the user's seat section whenever My Seat
     * is resolved as the start point.
     */
    private String startSection;
    private List<ParkingOverlayItem> parkings = null;

    public PathBuilder(final Context context, final String name, final String currentSection) {
        // Holds the application context rather than the context passed in, so the builder does not
        // keep a shorter-lived context alive.
        this.context = context.getApplicationContext();

        this.name = name;
        this.currentSection = currentSection;
        this.startSection = currentSection;
    }

    public String getStartSection() {
        return startSection;
    }

    public void setParkings(List<ParkingOverlayItem> parkings) {
        this.parkings = parkings;
    }

    /**
     * Returns null, without resolving anything, when the end name is empty. Throws
     * PathNotFoundException if either name cannot be resolved. The start is resolved before the
     * end, so startSection already reflects a My Seat start by the time build returns.
     */
    public Path build(final String startPoint, final String endPoint, final Path.PathBuildStatusListener listener) throws PathNotFoundException {
        if (endPoint.equals("")) {
            return null;
        }

        final Point start = getPoint(startPoint, true);
        final Point end = getPoint(endPoint, false);
        if ((start == null) || (end == null)) {
            throw new PathNotFoundException();
        }

        /*
         * If the start point is indoor, initialise the raw path calculator
         * with the user's seat section
         */
        if (start.type == Point.Type.Indoor || start.type == Point.Type.Portal) {
            // Seeds the calculator with the seat section stored in the user profile, whichever
            // indoor point or portal the path actually starts from.
            final SeatManifestDatabase db = new SeatManifestDatabase(context);
            final Section userSeatSection = db.getSection(UserProfileEntity.getInstance(context).getSection());
            db.close();
            RawPathCalculator.initWithCoordinates(context, userSeatSection.xCoordinate, userSeatSection.yCoordinate, userSeatSection.floor);

        }

        final StaticPath path = new StaticPath(context, name);
        if (start.type == Point.Type.Outdoor) {       // Start position - Outdoor
            // From an outdoor start, a portal end contributes its latitude and longitude, so the
            // path is set up as purely outdoor.
            if (end.type == Point.Type.Outdoor || end.type == Point.Type.Portal) {  // Outdoor -> Outdoor
                outdoorToOutdoor(path, start, end);
            } else if (end.type == Point.Type.Indoor) {   // Outdoor -> Indoor
                outdoorToIndoor(path, start, end);
            }
        } else if (start.type == Point.Type.Portal) { // Start position - Portal
            // From a portal start, an outdoor end uses the portal's latitude and longitude, while
            // an indoor or portal end uses its x, y and floor.
            if (end.type == Point.Type.Outdoor) {     // Portal -> Outdoor
                outdoorToOutdoor(path, start, end);
            } else if (end.type == Point.Type.Indoor || end.type == Point.Type.Portal) {    // Portal -> Indoor
                indoorToIndoor(path, start, end);
            }
        } else if (start.type == Point.Type.Indoor) { // Start position - Indoor
            if (end.type == Point.Type.Outdoor) {     // Indoor -> Outdoor
                indoorToOutdoor(path, start, end);
            } else if (end.type == Point.Type.Indoor || end.type == Point.Type.Portal) {     // Indoor -> Indoor
                indoorToIndoor(path, start, end);
            }
        }

        // Each of the nine start and end type pairs is covered above, so both endpoints are set
        // before build runs.
        path.build(listener);
        return path;
    }

    /**
     * Indoor endpoints are placed on whatever map getMap returns for the point's floor.
     */
    private Path indoorToIndoor(final StaticPath path, final Point start, final Point end) {
        path.setStartPoint(start.x, start.y, getMap(start.floor));
        path.setEndPoint(end.x, end.y, getMap(end.floor));
        return path;
    }

    private Path outdoorToOutdoor(final StaticPath path, final Point start, final Point end) {
        path.setStartPoint(start.lat, start.lon);
        path.setEndPoint(end.lat, end.lon);
        return path;
    }

    private Path indoorToOutdoor(final StaticPath path, final Point start, final Point end) {
        path.setStartPoint(start.x, start.y, getMap(start.floor));
        path.setEndPoint(end.lat, end.lon);
        return path;
    }

    private Path outdoorToIndoor(final StaticPath path, final Point start, final Point end) {
        path.setStartPoint(start.lat, start.lon);
        path.setEndPoint(end.x, end.y, getMap(end.floor));
        return path;
    }

    /**
     * Returns null, after logging, when an entrance, lot or facility name finds no match; build
     * turns that null into PathNotFoundException.
     */
    private Point getPoint(final String pointName, final boolean isStartPoint) {
        Point point = null;
        if ("".equals(pointName) || CURRENT_LOCATION_ENDPOINT.equals(pointName)) {
            final LocationEntity locationEntity = ServiceProvider.getLocationProvider().getLastResult();
            // Use the indoor point when the location is on a map
            if (locationEntity.mapId > 0) {
                // The floor number of the map is stored, so that getMap can look the map up again
                // by floor when the path is set.
                final WFMapEntity mapEntity = WFContentProvider.getMap(locationEntity.mapId);
                point = new Point(pointName, locationEntity.xCoordinate, locationEntity.yCoordinate, mapEntity.getFloorNumber());
            } else {            // Else, use the outdoor location
                // When there is no indoor map id, the last known outdoor location supplies the
                // latitude and longitude, with null passed as the argument.
                final Location location = ServiceProvider.getOutdoorLocationProvider().getLastKnownLocation(null);
                point = new Point(pointName, location.getLatitude(), location.getLongitude());
            }
        } else if (MY_SEAT_ENDPOINT.equals(pointName)) {
            final String section = getSeatSection();
            if (isStartPoint) {
                // Only a start-point seat updates startSection, and getStartSection then reports
                // that section.
                startSection = section;
            }
            final SeatManifestDatabase db = new SeatManifestDatabase(context);
            final Section seatingSection = db.getSection(section);
            db.close();

            // The point is named after the section string rather than My Seat.
            point = new Point(section, seatingSection.xCoordinate, seatingSection.yCoordinate, seatingSection.floor);
        } else if (pointName.startsWith(ENTRANCE_ENDPOINT)) {
            final SeatManifestDatabase db = new SeatManifestDatabase(context);
            // Entrances are looked up for currentSection, not for the seat section, even when the
            // other endpoint is My Seat.
            final List<Entrance> entrances = db.getEntrances(currentSection);
            db.close();

            // For example, "Entrance 3A" becomes "3A", which is compared exactly with each
            // entrance id; the first match wins.
            final String entranceId = pointName.replaceFirst(ENTRANCE_ENDPOINT, "");
            point = null;
            for (final Entrance entrance : entrances) {
                if (entrance.entranceId.equals(entranceId)) {
                    // An entrance becomes a portal point carrying both its map coordinates and its
                    // latitude and longitude.
                    point = new Point(entranceId, entrance.xCoordinate, entrance.yCoordinate, entrance.floor, entrance.latitude, entrance.longitude);
                    break;
                }
            }

            if (point == null) {
                Log.e(LOG_TAG, "Fail to find point for " + pointName);
            }
        } else if (pointName.startsWith(PARKING_ENDPOINT)) {
            // For example, "Lot 5" becomes "5", which is compared exactly with each overlay's
            // title in the list given to setParkings.
            final String lotName = pointName.replaceFirst(PARKING_ENDPOINT, "");

            point = null;
            for (final ParkingOverlayItem overlay : parkings) {
                if (overlay.getTitle().equals(lotName)) {
                    point = new Point(lotName, overlay.getLatitude(), overlay.getLongitude());
                    break;
                }
            }

            if (point == null) {
                Log.e(LOG_TAG, "Fail to find point for " + pointName);
            }
        } else {
            // Any other name is searched among the venue's facility titles; the first match gives
            // an indoor point on that facility's floor.
            for (final WFFacility facility : WFContentProvider.getFaciltiesInVenue()) {
                if (facility.getTitle().equals(pointName)) {
                    point = new Point(pointName, facility.getCoordinates().x, facility.getCoordinates().y, facility.getFloorNumber());
                    break;
                }
            }

            if (point == null) {
                Log.e(LOG_TAG, "Fail to find point for " + pointName);
            }
        }
        return point;
    }

    private String getSeatSection() {
        final UserProfileEntity userEntity = UserProfileEntity.getInstance(context);
        final String section = userEntity.getSection();
        return section;
    }

    private WFMapEntity getMap(final int floor) {
        return WFContentProvider.getMapWithFloor(floor);
    }

    /**
     * One resolved endpoint. The constructor used sets its type: indoor leaves latitude and
     * longitude at 0.0, outdoor leaves x, y and floor at 0, and portal fills in all of them.
     */
    private static class Point {
        public final int x;
        public final int y;
        public final int floor;
        public final double lat;
        public final double lon;
        public final String name;
        public final Type type;

        public Point(final String name, final int x, final int y, final int floor) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.floor = floor;
            this.lat = 0.0;
            this.lon = 0.0;
            this.type = Type.Indoor;
        }

        public Point(final String name, final double lat, final double lon) {
            this.name = name;
            this.x = 0;
            this.y = 0;
            this.floor = 0;
            this.lat = lat;
            this.lon = lon;
            this.type = Type.Outdoor;
        }

        public Point(final String name, final int x, final int y, final int floor, final double lat, final double lon) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.floor = floor;
            this.lat = lat;
            this.lon = lon;
            this.type = Type.Portal;
        }

        public static enum Type {
            Indoor, Outdoor, Portal
        }

        @Override
        public String toString() {
            // For example, an indoor point prints as "112 [40,75]^2 (0.0,0.0) = Indoor".
            final StringBuilder sb = new StringBuilder();
            sb.append(name).append(" [").append(x).append(",").append(y).append("]").append("^").append(floor).append(" (").append(lat).append(",").append(lon)
                    .append(") = ").append(type.name());
            return sb.toString();
        }
    }
}
