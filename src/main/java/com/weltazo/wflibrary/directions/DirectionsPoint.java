package com.weltazo.wflibrary.directions;

/**
 * Points with a map ID above zero are treated as indoor, and all others as outdoor.
 */
public interface DirectionsPoint {
	
	/**
	 * Get the map ID on which this point exists. If this point is on an
	 * outdoor location, this method must return 0.
	 */
	long getMapId();
}
