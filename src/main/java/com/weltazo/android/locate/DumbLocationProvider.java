package com.weltazo.android.locate;

/**
 * <p>
 * A class which does nothing, it always reports {@link LocationEntity#NULL}.
 * </p>
 *
 */
public class DumbLocationProvider extends LocationProvider {

	/**
	 * 
	 * @see com.weltazo.android.locate.LocationProvider#getLastResult()
	 */
	@Override
	public LocationEntity getLastResult() {
		// Returns the shared NULL sentinel, never null as the base class does.
		return LocationEntity.NULL;
	}

}
