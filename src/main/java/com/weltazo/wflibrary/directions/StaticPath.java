package com.weltazo.wflibrary.directions;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.directions.IndoorSegment.DirectionsPointType;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.SavedLocation;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.map.WFSavedLocation;
import com.weltazo.wflibrary.userlocation.UserEntity;

import java.util.ArrayList;
import java.util.List;

@Api
public class StaticPath extends Path {

    /**
     * Every point after the start, in order. The start is not stored, so updateUserStartPoint can
     * replace it with the user's position.
     */
    final List<DirectionsPoint> points = new ArrayList<DirectionsPoint>();
    private static final String LOG_TAG = StaticPath.class.getSimpleName();
    
    /**
     * Constructs a StaticPath object
     * @param context Safely uses getApplicationContext(). Non-null.
     * @param pathId Identifies this Path object
     */
    @Api
    public StaticPath(Context context, String pathId) {
        // Paths built here begin with the START_ICON marker.
        super(context, pathId, DirectionsPointType.START_ICON);
    }

    /**
     * Sets the start point of a path using a Facility.
     * The algorithm will assume that this point is indoors.
     * @param facility The facility to use
     * @return This object, for method chaining
     * @throws IllegalStateException if a start point has already been set
     */
    @Api
    public StaticPath setStartPoint(WFFacility facility) {
        checkNotStarted();
        // facility must be a FacilityEntity, otherwise the cast throws ClassCastException.
        FacilityEntity fE = (FacilityEntity) facility;
        addPoint(new IndoorPoint(fE));
        return this;
    }

    /**
     * Sets the start point of a path using a x/y value on a map.
     * The algorithm will assume that this point is indoors.
     * @param x
     * @param y
     * @param mapId Identifies the map
     * @return This object, for method chaining
     * @throws IllegalStateException if a start point has already been set
     */
    @Api
    public StaticPath setStartPoint(int x, int y, long mapId) {
        checkNotStarted();
        // The position is snapped to the nearest cell of the map, and x/y are kept on the point.
        long closestCell = Database.getClosestCell(x, y, mapId);
        addPoint(new IndoorPoint(x, y, closestCell));
        return this;
    }

    /**
     * Sets the start point of a path using a x/y value on a map.
     * The algorithm will assume that this point is indoors.
     * @param x
     * @param y
     * @param map Non-null MapEntity
     * @return This object, for method chaining
     * @throws IllegalStateException if a start point has already been set
     */
    @Api
    public StaticPath setStartPoint(int x, int y, WFMapEntity map) {
        // No checkNotStarted here; the overload called below performs it.
        MapEntity mapEntity = (MapEntity) map;
        setStartPoint(x, y, mapEntity.getId());
        return this;
    }

    /**
     * Sets the start point of a path using a SavedLocation.
     * The algorithm will assume that this point is indoors.
     * @param savedLocation
     * @return This object, for method chaining
     * @throws IllegalStateException if a start point has already been set
     */
    @Api
    public StaticPath setStartPoint(WFSavedLocation savedLocation) {
        checkNotStarted();
        SavedLocation sll = (SavedLocation) savedLocation;
        addPoint(new IndoorPoint(sll.getX(), sll.getY(), sll.getCellId()));
        return this;
    }

    /**
     * Sets the start point of a path using a geometric latitude/longitude.
     * The algorithm with assume that this point is outdoors.
     * @param lat
     * @param lng
     * @return This object, for method chaining
     * @throws IllegalStateException if a start point has already been set
     */
    @Api
    public StaticPath setStartPoint(double lat, double lng) {
        checkNotStarted();
        addPoint(new OutdoorPoint(lat, lng));
        return this;
    }

    /**
     * Sets the start point of a path using the user's current location.
     * @return This object, for method chaining
     * @throws IllegalStateException if a start point has already been set
     */
    @Api
    public StaticPath setStartPointAsUser() {
        checkNotStarted();
        LocationEntity result = ServiceProvider.getLocationProvider().getLastResult();
        // A map id above 0 means the last indoor fix is used, through its cell.
        if (result.mapId > 0) {
            addPoint(new IndoorPoint(result.cellId));
        } else {
            // When no location is known yet, no start is set now. The listener sets it later
            // through setStartPoint, which again requires that no start exists.
            Location location = ServiceProvider.getOutdoorLocationProvider().getLastKnownLocation(
                    new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            setStartPoint(location.getLatitude(), location.getLongitude());
                        }
                    });
            if (location != null) {
                setStartPoint(location.getLatitude(), location.getLongitude());
            }
        }
        return this;
    }

    /**
     * Adds a waypoint to a path using a Facility.
     * The algorithm will assume that this point is indoors.
     * @param facility The facility to use.
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath addWaypoint(WFFacility facility) {
        checkStarted();
        FacilityEntity fE = (FacilityEntity) facility;
        IndoorPoint point = new IndoorPoint(fE);
        // The point is recorded before it is routed, so updateUserStartPoint replays the same
        // order.
        points.add(point);
        addPoint(point);
        return this;
    }

    /**
     * Adds a waypoint to a path using a x/y value on a map.
     * The algorithm will assume that this point is indoors.
     * @param x
     * @param y
     * @param mapId Identifies the map.
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath addWaypoint(int x, int y, long mapId) {
        checkStarted();
        long closestCell = Database.getClosestCell(x, y, mapId);
        IndoorPoint point = new IndoorPoint(x, y, closestCell);
        points.add(point);
        addPoint(point);
        return this;
    }

    /**
     * Adds a waypoint to a path using a x/y value on a map.
     * The algorithm will assume that this point is indoors.
     * @param x
     * @param y
     * @param map Non-null MapEntity
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath addWaypoint(int x, int y, WFMapEntity map) {
        checkStarted();
        MapEntity mapEntity = (MapEntity) map;
        long closestCell = Database.getClosestCell(x, y, mapEntity.getId());
        IndoorPoint point = new IndoorPoint(x, y, closestCell);
        points.add(point);
        addPoint(point);
        return this;
    }

    /**
     * Adds a waypoint to a path using a SavedLocation.
     * The algorithm will assume that this point is indoors.
     * @param savedLocation
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath addWaypoint(WFSavedLocation savedLocation) {
        checkStarted();
        SavedLocation sll = (SavedLocation) savedLocation;
        IndoorPoint point = new IndoorPoint(sll.getX(), sll.getY(), sll.getCellId());
        points.add(point);
        addPoint(point);
        return this;
    }

    /**
     * Sets the waypoint of a path using a geometric latitude/longitude.
     * The algorithm with assume that this point is outdoors.
     * @param lat
     * @param lng
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath addWaypoint(double lat, double lng) {
        checkStarted();
        OutdoorPoint point = new OutdoorPoint(lat, lng);
        points.add(point);
        addPoint(point);
        return this;
    }

    /**
     * Sets the end point of a path using a Facility.
     * The algorithm will assume that this point is indoors.
     * @param facility The facility to use.
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called.
     */
    @Api
    public StaticPath setEndPoint(WFFacility facility) {
        checkStarted();
        FacilityEntity fE = (FacilityEntity) facility;
        IndoorPoint point = new IndoorPoint(fE);
        points.add(point);
        addPoint(point);
        // Must follow addPoint, because the last segment only exists afterwards.
        setEndOfPathIcon();
        return this;
    }

    /**
     * Sets the end point of a path using a x/y value on a map.
     * The algorithm will assume that this point is indoors.
     * @param x
     * @param y
     * @param mapId Identifies the map
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath setEndPoint(int x, int y, long mapId) {
        checkStarted();
        long closestCell = Database.getClosestCell(x, y, mapId);
        IndoorPoint point = new IndoorPoint(x, y, closestCell);
        points.add(point);
        addPoint(point);
        setEndOfPathIcon();
        return this;
    }

    /**
     * Sets the end point of a path using a x/y value on a map.
     * The algorithm will assume that this point is indoors.
     * @param x
     * @param y
     * @param map Non-null MapEntity
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath setEndPoint(int x, int y, WFMapEntity map) {
        checkStarted();
        MapEntity mapEntity = (MapEntity) map;
        long closestCell = Database.getClosestCell(x, y, mapEntity.getId());
        IndoorPoint point = new IndoorPoint(x, y, closestCell);
        points.add(point);
        addPoint(point);
        setEndOfPathIcon();
        return this;
    }

    /**
     * Sets the end point of a path using a SavedLocation.
     * The algorithm will assume that this point is indoors.
     * @param savedLocation
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath setEndPoint(WFSavedLocation savedLocation) {
        checkStarted();
        SavedLocation sll = (SavedLocation) savedLocation;
        IndoorPoint point = new IndoorPoint(sll.getX(), sll.getY(), sll.getCellId());
        points.add(point);
        addPoint(point);
        setEndOfPathIcon();
        return this;
    }

    /**
     * Sets the end point of a path using a geometric latitude/longitude.
     * The algorithm with assume that this point is outdoors.
     * @param lat
     * @param lng
     * @return This object, for method chaining
     * @throws IllegalStateException if setStartPoint has not been called
     */
    @Api
    public StaticPath setEndPoint(double lat, double lng) {
        checkStarted();
        OutdoorPoint point = new OutdoorPoint(lat, lng);
        points.add(point);
        addPoint(point);
        // No end icon here; setEndOfPathIcon only marks indoor segments.
        return this;
    }

    /**
     * Updates a StaticPath object with the latest user position in the beginning
     */
    public void updateUserStartPoint() {
        // With nothing after the start there is nothing to replay, so the current path is kept.
        if (points == null || points.isEmpty()) {
            return;
        }
        // Clears previousPoint so setStartPointAsUser passes checkNotStarted. The result paths are
        // discarded too, so build() must run again.
        clearPath();
        setStartPointAsUser();
        DirectionsPoint point;
        for (int i = 0; i < points.size() - 1; i++) {
            point = points.get(i);
            // A map id of 0 means the point was added as an OutdoorPoint.
            if (point.getMapId() == 0) {
                addPoint((OutdoorPoint) point);
            } else {
                addPoint((IndoorPoint) point);
            }
        }
        point = points.get(points.size() - 1);
        if (point.getMapId() == 0) {
            addPoint((OutdoorPoint) point);
        } else {
            addPoint((IndoorPoint) point);
        }
        // Runs even if the last point is outdoor; then it changes nothing.
        setEndOfPathIcon();
    }

    @Override
    public void updatePath(UserEntity userLocationEntity) {
        // No implementation, because StaticPath doesn't respond to user locations
    }

    @Override
    public void setPathUpdateListener(PathUpdateListener pathUpdateListener) {
        // No implementation, StaticPath doesn't respond to location updates
    }

    @Override
    public void onOutdoorSwitch() {
        // No implementation, because StaticPath doesn't respond to user locations
    }

    @Override
    public void onIndoorSwitch() {
        // No implementation, because StaticPath doesn't respond to user locations
    }
}
