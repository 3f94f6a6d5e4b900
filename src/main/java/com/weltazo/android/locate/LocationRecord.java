/*
 * Holds one location cell of a map: its cell id, map id and grid coordinates. It is serialized in
 * cached locator data, so its class is on LocatorDataCache's whitelist and changing its fields or
 * serialVersionUID stops existing caches from loading.
 */
package com.weltazo.android.locate;

import java.io.Serializable;

class LocationRecord implements Serializable {

    private static final long serialVersionUID = 1L;
    private long mCellId, mMapId;
    private int mCellX, mCellY;

    public LocationRecord(long cellId, long mapId, int cellX, int cellY) {
        super();
        this.mCellId = cellId;
        this.mMapId = mapId;
        this.mCellX = cellX;
        this.mCellY = cellY;
    }

    public long getCellId() {
        return mCellId;
    }

    public long getMapId() {
        return mMapId;
    }

    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    /**
     * Matches on cell id alone; LocatorData.getLocationIndex uses this overload to find a cell's
     * row.
     */
    public boolean equals(long cellID) {
        return mCellId == cellID;
    }

    /**
     * Only the x and y coordinates are compared. Records with different cell or map ids at the
     * same coordinates are therefore equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj != this) {
            if (!(obj instanceof LocationRecord)) {
                result = false;
            } else {
                LocationRecord location = (LocationRecord) obj;
                if (mCellX != location.mCellX || mCellY != location.mCellY) {
                    result = false;
                }
            }
        }
        return result;
    }
}
