package com.weltazo.android.locate;

import com.weltazo.wflibrary.api.Api;

@Api
public class LocationEntity {

	/**
	 * Sentinel for "no location": ids, coordinates and probabilities are -1, and map id is 0, so
	 * isIndoor() is false. Compare with it by reference.
	 */
	public static final LocationEntity NULL = new LocationEntity(-1, -1, -1,
			-1.0f, 0, -1.0f, -1.0f);

	public final long cellId;

	@Api
	public final int xCoordinate;

	@Api
	public final int yCoordinate;

	public final float probability;

	@Api
	public final long mapId;

	public final float totalExitCellProbability;
	
	public final float totalBestMapProbability;

	/**
	 * Create a data storage object for the location this contains a
	 * lightweight set of information about a location. This provides the cell
	 * id, the map id, the coordinates of the point, probability of that point
	 * and probability that the user at some point went through an exit of that
	 * map.
	 * 
	 * @param cellId
	 * @param xCoord
	 * @param yCoord
	 * @param probability
	 * @param mapId
	 * @param totalExitCellProb
	 */
	public LocationEntity(long cellId, int xCoord, int yCoord, float probability,
			long mapId, float totalExitCellProb, float totalBestMapProbability) {
		this.cellId = cellId;
		this.xCoordinate = xCoord;
		this.yCoordinate = yCoord;
		this.probability = probability;
		this.mapId = mapId;
		this.totalExitCellProbability = totalExitCellProb;
		this.totalBestMapProbability = totalBestMapProbability;
	}

	@Override
	public String toString() {
		String string = "";

		string += "cellId = " + cellId + "\n";
		string += "xCoordinate = " + xCoordinate + "\n";
		string += "ycoordinate = " + yCoordinate + "\n";
		string += "probability = " + probability + "\n";
		string += "mapId = " + mapId + "\n";
		string += "exitCellProbability = " + totalExitCellProbability + "\n";
		string += "totalBestMapProbability = " + totalBestMapProbability;
		return string;
	}

	@Api
	public boolean isIndoor() {
		// Only positive map ids are indoor. Map id 0, as in NULL, is not.
		return mapId > 0;
	}
}
