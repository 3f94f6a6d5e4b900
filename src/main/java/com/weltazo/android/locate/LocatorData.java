package com.weltazo.android.locate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fingerprint tables for one map. Row i of mMu, mSigma and mProbability belongs to
 * mLocations.get(i), and column j belongs to mAccessPoints.get(j), so both lists must stay in step
 * with the arrays. It is read from the cache only when each class it holds is in
 * LocatorDataCache's allowed set.
 */
class LocatorData implements Serializable {

    private static final String LOG_TAG = "LocatorData.java";
    private static final long serialVersionUID = 1L;

    private final ArrayList<LocationRecord> mLocations;
    private final ArrayList<AccessPointRecord> mAccessPoints;
    private final long mMapId;

    /**
     * <p>
     * Matrix of mu values where each column represents an access point and each row represents a location.
     * </p>
     */
    private final float[][] mMu;
    /**
     * <p>
     * Matrix of sigma values where each column represents an access point and each row represents a location.
     * </p>
     */
    private final float[][] mSigma;

    /**
     * <p>
     * Matrix of probability values where each column represents an access point and each row represents a location.
     * </p>
     */
    private final byte[][] mProbability;

    /**
     * <p>
     * Creates a new LocatorData object with the given mapId, locations, access points, mu values and sigma values.
     * </p>
     *
     * @param mapId          map id
     * @param locations      list of locations
     * @param accessPoints   list of access points
     * @param mu             mu values
     * @param sigma          sigma values
     * @param probabilities  probability values
     */
    public LocatorData(long mapId, ArrayList<LocationRecord> locations,
                       ArrayList<AccessPointRecord> accessPoints, float[][] mu, float[][] sigma, byte[][] probabilities) {
        // The lists and arrays are kept by reference, not copied.
        mLocations = locations;
        mAccessPoints = accessPoints;
        mMu = mu;
        mSigma = sigma;
        mProbability = probabilities;
        mMapId = mapId;
    }

    /**
     * <p>
     * Get the location by the given cell id.
     * </p>
     *
     * @param cellID cell id
     * @return location index
     */
    public int getLocationIndex(long cellID) {
        // Linear scan returning the first matching row, or -1 when the cell id is absent.
        int index = -1;
        for (int i = 0; i < mLocations.size(); ++i) {
            if (mLocations.get(i).equals(cellID)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * <p>
     * Get the location by the given index.
     * </p>
     *
     * @param index index
     * @return location record
     */
    public LocationRecord getLocation(int index) {
        LocationRecord record = mLocations.get(index);
        return record;
    }

    /**
     * <p>
     * Get the number of the locations.
     * </p>
     *
     * @return the number of locations
     */
    public int getNumberLocations() {
        return mLocations.size();
    }

    /**
     * <p>
     * Get the cell ids.
     * </p>
     *
     * @return list of cell ids
     */
    public ArrayList<Long> getCellIds() {
        // Builds a new list on each call, in row order.
        ArrayList<Long> cellIds = new ArrayList<Long>();
        for (LocationRecord lr : mLocations) {
            cellIds.add(lr.getCellId());
        }
        return cellIds;
    }

    /**
     * <p>
     * Get the access point index by the given BSSID.
     * </p>
     *
     * @param bssid BSSID
     * @return access point index
     */
    public int getAPIndex(long bssid) {
        // Linear scan returning the first matching column, or -1. The long is boxed to Long, which
        // AccessPointRecord.equals expects.
        int index = -1;
        for (int i = 0; i < mAccessPoints.size(); ++i) {
            if (mAccessPoints.get(i).equals(bssid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * <p>
     * Get the number of the access points.
     * </p>
     *
     * @return the number of access points
     */
    public int getNumberAP() {
        return mAccessPoints.size();
    }

    /**
     * <p>
     * Get the mu value by the given cell and column.
     * </p>
     *
     * @param cell cell
     * @param col  column
     * @return value
     */
    public float getMu(int cell, int col) {
        // No bounds check is made here. Passing a -1 from getLocationIndex or getAPIndex throws
        // ArrayIndexOutOfBoundsException.
        return mMu[cell][col];
    }

    /**
     * <p>
     * Get the sigma value by the given cell and column.
     * </p>
     *
     * @param cell cell
     * @param col  column
     * @return value
     */
    public float getSigma(int cell, int col) {
        return mSigma[cell][col];
    }

    /**
     * <p>
     * Get the probability value by the given cell and column.
     * </p>
     *
     * @param cell cell
     * @param col  column
     * @return value
     */
    public byte getProbability(int cell, int col) {
        return mProbability[cell][col];
    }

    /**
     * <p>
     * Get the map id.
     * </p>
     *
     * @return map id
     */
    public long getMapId() {
        return mMapId;
    }

    /**
     * <p>
     * Check if it is outdoor.
     * </p>
     *
     * @return true if it is outdoor, false otherwise
     */
    public boolean isOutdoor() {
        // Map id 0 is outdoor and positive ids are indoor. A negative id is neither.
        return mMapId == 0;
    }

    /**
     * <p>
     * Check if it is indoor.
     * </p>
     *
     * @return true if it is indoor, false otherwise
     */
    public boolean isIndoor() {
        return mMapId > 0;
    }

}
