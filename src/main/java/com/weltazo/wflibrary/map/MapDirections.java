package com.weltazo.wflibrary.map;

import android.util.Pair;

/**
 * Provides the directions between maps.
 * 
 * 
 * @param <T>
 */
interface MapDirections<T> {

	/**
	 * Returns the direction objects between this map and the given map if
	 * present<br>
	 * and <code>null</code> otherwise<br/>
	 * The direction object which is on this map will be on the left side of
	 * the Pair. <br/>
	 * 
	 * @param mapId
	 *            the id of the other map
	 */
	Pair<T, T> getDirections(long mapId);

}
