/*
 * Holds one user location: map and cell ids, a probability, and pixel coordinates kept in a Point.
 * The fields are package-visible and not final, so code in the same package can update an entity
 * in place.
 */
package com.weltazo.wflibrary.userlocation;

import android.graphics.Point;

public class UserEntity {

	long mapId;
	long cellId;
	float probability;

	final Point coordinates;

	public UserEntity(long mapId, long cellId, int xCoordinate, int yCoordinate, float probability) {
		this.mapId = mapId;
		this.cellId = cellId;
		this.probability = probability;
		this.coordinates = new Point(xCoordinate, yCoordinate);
	}

	public long getMapId() {
		return mapId;
	}

	public long getCellId() {
		return cellId;
	}

	public float getProbability() {
		return probability;
	}

	/**
	 * Returns the stored Point itself, so changing it changes this entity.
	 */
	public Point getPoint() {
		return coordinates;
	}

	@Override
	public String toString() {
		String result = "";
		result += "mapId = " + mapId + " \n";
		result += "cellId = " + cellId + " \n";
		result += "probability = " + probability + " \n";
		result += "coordinates = " + coordinates + " \n";
		return result;
	}
}
