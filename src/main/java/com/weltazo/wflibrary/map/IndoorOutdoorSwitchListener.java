package com.weltazo.wflibrary.map;

/**
 * Offers the method needed for switching between maps of all types.
 *
 */
public interface IndoorOutdoorSwitchListener {
	/**
	 * Receives the map state to switch to, the map to show and whether to follow the user.
	 */
	void switchTo(MapState newMapState, MapEntity newMap, boolean followUser);
}
