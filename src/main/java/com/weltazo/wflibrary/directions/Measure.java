/*
 * Measures the distance along the indoor cell graph between two points, configured through chained
 * setters that each return this Measure. Every setter first calls checkNotStarted, then stores an
 * IndoorPoint built from a facility, from coordinates snapped to the closest cell of a map, or
 * from the user's last location. measure then asks Path for a raw route between the two cells and
 * scales its cost by the start map's factor.
 */
package com.weltazo.wflibrary.directions;

import android.content.Context;

import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.FacilityEntity;
import com.weltazo.wflibrary.content.WFFacility;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.main.ServiceProvider;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.map.WFMapEntity;
import com.weltazo.wflibrary.pathfinder.PathNotFoundException;
import com.weltazo.wflibrary.pathfinder.RawPath;

@Api
public class Measure {
    private static final String LOG_TAG = StaticPath.class.getSimpleName();
    boolean startPointSet = false;
    boolean endPointSet = false;
    private IndoorPoint startPoint;
    private IndoorPoint endPoint;

    @Api
    public Measure setStartPoint(WFFacility facility) {
        checkNotStarted();
        FacilityEntity f = (FacilityEntity) facility;
        startPoint = new IndoorPoint(f);
        return this;
    }

    @Api
    public Measure setStartPoint(int x, int y, long mapId) {
        checkNotStarted();
        // The closest cell only places the point on the cell graph; the point keeps the exact x
        // and y given.
        long cellId = Database.getClosestCell(x, y, mapId);
        this.startPoint = new IndoorPoint(x, y, cellId);
        return this;
    }

    @Api
    public Measure setStartPoint(int x,int y, WFMapEntity map) {
        checkNotStarted();
        MapEntity mapEntity = (MapEntity) map;
        long cellId = Database.getClosestCell(x, y, mapEntity.getId());
        this.startPoint = new IndoorPoint(x, y, cellId);
        return this;
    }

    @Api
    public Measure setStartPointAsUser() {
        checkNotStarted();
        LocationEntity location = ServiceProvider.getLocationProvider().getLastResult();
        // When the last location has no positive map id the start point is left unchanged, which
        // may be null if no other setter ran.
        if (location.mapId > 0) {
            this.startPoint = new IndoorPoint(location.cellId);
        }
        return this;
    }

    @Api
    public Measure setEndPoint(WFFacility facility) {
        checkNotStarted();
        FacilityEntity f = (FacilityEntity) facility;
        endPoint = new IndoorPoint(f);
        return this;
    }

    @Api
    public Measure setEndPoint(int x, int y, long mapId) {
        checkNotStarted();
        long cellId = Database.getClosestCell(x, y, mapId);
        this.endPoint = new IndoorPoint(x, y, cellId);
        return this;
    }

    @Api
    public Measure setEndPoint(int x, int y, WFMapEntity map) {
        checkNotStarted();
        MapEntity mapEntity = (MapEntity) map;
        long cellId = Database.getClosestCell(x, y, mapEntity.getId());
        this.endPoint = new IndoorPoint(x, y, cellId);
        return this;
    }

    protected void checkStarted() {
        if (!startPointSet) {
            throw new IllegalStateException(
                    "You must call setStartPoint first"
            );
        }
    }

    protected void checkNotStarted() {
        if (startPointSet) {
            throw new IllegalStateException(
                    "You cannot set the start point multiple times"
            );
        }
    }

    /**
     * Both points must be set before this call; a null startPoint or endPoint ends in a
     * NullPointerException from getCell.
     */
    @Api
    public float measure(Context context) {
        float cost = Float.MAX_VALUE;
        try {
            RawPath rawPath = Path.getRawPath(
                    context, // Required for excluded portal types
                    startPoint.getCell().getCellId(), // Start
                    new long[] { endPoint.getCell().getCellId() } // endPoint(s)
            );
            // Example: a raw cost of 80 on a start map with scaling factor 0.25 returns 20; the
            // start map's factor is used for the whole route.
            MapEntity map = Database.getMap(startPoint.getMapId());
            cost = rawPath.cost * map.getScalingFactor();
        } catch (PathNotFoundException e) {
            // No path found; the distance stays at Float.MAX_VALUE.
        }
        return cost;
    }
}
