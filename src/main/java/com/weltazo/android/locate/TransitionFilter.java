/*
 * Keeps the last three LocationEntity estimates, newest first, and for each new location decides
 * whether to keep it on a new map, move it outdoors (mapId 0), keep it as an indoor re-entry, or
 * give it the current mapId. The window starts with three placeholders whose mapId and
 * probabilities are -1, so no transition rule passes until three real estimates have arrived.
 * Exit-cell checks query Database under dbLock and return false once dispose has run.
 */
package com.weltazo.android.locate;

import android.util.Log;

import com.weltazo.wflibrary.database.Database;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Filters indoor locations against such conditions:
 * 1) A mapId
 * 2) Overall probability
 * 3) Outdoor possibility (device is near building exit):
 * probability to be in exit cell.
 */
class TransitionFilter implements LocationFilter {

    /**
     * The constructor picks OUTDOOR for mapId 0 and INDOOR for any other mapId.
     */
    private enum BestMapFilterState {
        INDOOR,

        OUTDOOR
    }

    private static final String TAG = TransitionFilter.class.getSimpleName();

    /**
     * Used for both best-map and exit-cell probabilities; a value equal to 0.9 passes.
     */
    private static final float PROBABILITY_THRESHOLD = 0.9f;

    /**
     * Size of the window that every transition rule checks, entry by entry.
     */
    private static final int WINDOW_LENGTH = 3;
    /**
     * Newest entry first, trimmed to WINDOW_LENGTH.
     */
    private LinkedList<LocationEntity> history = new LinkedList<>();

    //Database lookups are guarded so that none of them runs after dispose
    private Object dbLock = new Object();
    /**
     * Written only while dbLock is held, so a lookup that is running finishes before dispose
     * returns.
     */
    private volatile boolean disposing = false;

    private long currentMapId;
    private BestMapFilterState currentState;


    public TransitionFilter(long mapId) {
        Log.i(TAG, "Create Transition filter for map = " + mapId);
        this.currentMapId = mapId;
        // mapId 0 means outdoors, the same value filterFloor writes when moving outside.
        if (mapId == 0L) {
            currentState = BestMapFilterState.OUTDOOR;
        } else {
            currentState = BestMapFilterState.INDOOR;
        }

        // Placeholder probabilities of -1 are below the threshold, so each rule fails until the
        // placeholders have been pushed out.
        fillFloorChangeBufferWithGarbage();
    }


    private void fillFloorChangeBufferWithGarbage() {
        for (int i = 0; i < WINDOW_LENGTH; ++i) {
            history.add(
                    new LocationEntity(-1, -1, -1, -1, -1, -1, -1)
            );
        }
    }


    /**
     * Filter indoor estimation against outdoor estimation (transition)
     */
    @Override
    public LocationEntity filter(LocationEntity location) {
        // History is updated first, so the incoming location is one of the three entries checked.
        updateLocationHistoryBuffer(location);

        LocationEntity floorFilteredLocation = filterFloor(location);

        return floorFilteredLocation;
    }


    private void updateLocationHistoryBuffer(LocationEntity location) {
        history.addFirst(location);
        if (history.size() > WINDOW_LENGTH) {
            history.removeLast();
        }
    }


    private LocationEntity filterFloor(LocationEntity location) {

        // A floor change needs all three entries on the same new map with best-map probability of
        // at least 0.9, and the state must not be OUTDOOR; the location is then returned with its
        // own mapId.
        if (shouldChangeFloors(location) && currentState != BestMapFilterState.OUTDOOR) {
            Log.v(TAG, "Transition floors, from mapId = " + currentMapId +
                       " to mapId = " + location.mapId);
        } else if (shouldChangeOutdoor()) {
            Log.v(TAG, "Transition outside");
            // Keeps every field except mapId, which becomes 0.
            location = new LocationEntity(location.cellId,
                                          location.xCoordinate, location.yCoordinate,
                                          location.probability, 0L,
                                          location.totalExitCellProbability,
                                          location.totalBestMapProbability
            );
        } else if (shouldChangeIndoor()) {
            // The location keeps its own mapId.
            Log.v(TAG, "Transition Inside");
        } else {
            //While on the same map, we will display the last set map to match the probability transition. This means
            //we will set the mapId to be the previous one known.
            location = new LocationEntity(location.cellId,
                                          location.xCoordinate, location.yCoordinate,
                                          location.probability, currentMapId,
                                          location.totalExitCellProbability,
                                          location.totalBestMapProbability
            );
        }

        return location;
    }


    /**
     * Example: currentMapId 5 and three entries with mapId 7 and probability 0.92, where the new
     * location also has mapId 7, gives true. Any entry on map 5, map -1 or another map, or below
     * 0.9, gives false.
     */
    private boolean shouldChangeFloors(LocationEntity newLocation) {
        for (LocationEntity loc : history) {
            boolean invalidMapId = loc.mapId == -1L;
            boolean locIsOnCurrentFloor = loc.mapId == currentMapId;
            boolean locIsOnSameFloor = loc.mapId == newLocation.mapId;
            boolean highProbability = loc.totalBestMapProbability >= PROBABILITY_THRESHOLD;
            if (invalidMapId || locIsOnCurrentFloor || !locIsOnSameFloor || !highProbability) {
                return false;
            }
        }

        return true;
    }


    /**
     * Returns true if all recent locations were in exit cells with high probability.
     *
     * @return true, if user is outside
     */
    private boolean shouldChangeOutdoor() {
        // Only an INDOOR state can move outside.
        if (currentState == BestMapFilterState.INDOOR) {
            for (LocationEntity loc : history) {
                boolean isExitCell;
                // The check and the lookup share the lock with dispose, so no lookup starts once
                // disposing is set.
                synchronized (dbLock) {
                    if (disposing) {
                        return false;
                    }
                    isExitCell = Database.isExitCell(loc.cellId);
                }
                // The outdoor rule uses exit-cell probability, while the indoor rule below uses
                // best-map probability.
                boolean highProbability = loc.totalExitCellProbability >= PROBABILITY_THRESHOLD;
                if (!isExitCell || !highProbability) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }

    }


    private boolean shouldChangeIndoor() {
        if (currentState == BestMapFilterState.OUTDOOR) {
            for (LocationEntity loc : history) {
                boolean isExitCell;
                synchronized (dbLock) {
                    if (disposing) {
                        return false;
                    }
                    isExitCell = Database.isExitCell(loc.cellId);
                }
                boolean highProbability = loc.totalBestMapProbability >= PROBABILITY_THRESHOLD;
                // Moving inside requires that none of the three entries is in an exit cell.
                if (isExitCell || !highProbability) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }


    @Override
    public void dispose() {
        // Taking the lock waits for any lookup that is running; every later check returns false
        // without querying.
        synchronized (dbLock) {
            disposing = true;
        }
    }
}
