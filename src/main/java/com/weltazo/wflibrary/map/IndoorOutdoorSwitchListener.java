package com.weltazo.wflibrary.map;

/**
 * Offers the method needed for switching between maps of all types.
 *
 */
public interface IndoorOutdoorSwitchListener {
	/**
	 * Receives the previous map state, the map to show and the outdoor flag.
	 */
	void switchTo(MapState previousMap, MapEntity currentMap, boolean outdoor);
}
