package com.weltazo.android.locate;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.common.Provider;

@Api
public abstract class LocationProvider extends
		Provider<LocationEntity, LocationConsumer> {

	/**
	 * <p>
	 * A method to obtain the last result of this Locator. If the locator has
	 * not been executed or has not yet been executed yet this should return
	 * {@code null}.
	 * </p>
	 * 
	 * @return a LocationResult object or {@code null}
	 */
	@Api
	@Override
	public LocationEntity getLastResult() {
		// Default for providers that keep no result. DoubleTapLocator returns its last location
		// and DumbLocationProvider returns the NULL sentinel instead.
		return null;
	}
}
