package com.weltazo.android.locate;

import android.graphics.Point;

/**
 * A class to store the details of a double tap event.
 *
 */
public class DoubleTapLocation {
	// The coordinates of the location the user double tapped on.
	private Point Coordinates = new Point();
	// The map ID of the map the user double tapped on.
	private long mapId = 0;
	/**
	 * Gets the coordinates of the double tap.
	 * @return the Coordinates
	 */
	public Point getCoordinates() {
		// Returns the stored Point itself, so a caller changing it changes this location.
		return Coordinates;
	}
	/**
	 * Sets the coordinates of the double tap.
	 * @param coordinates the Coordinates to set
	 */
	public void setCoordinates(Point coordinates) {
		// Keeps the given Point without copying it. DoubleTapLocator later reads its x and y.
		Coordinates = coordinates;
	}
	/**
	 * Gets the map ID of the double tap.
	 * @return the mapId
	 */
	public long getMapId() {
		return mapId;
	}
	/**
	 * Sets the map ID of the double tap.
	 * @param mapId the mapId to set
	 */
	public void setMapId(long mapId) {
		this.mapId = mapId;
	}
}
