package com.weltazo.android.locate;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.database.Database;

/**
 * A simple Locator which simply takes each double tap as an user's location.
 */
public class DoubleTapLocator extends LocationProvider implements
		DoubleTapConsumer {
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = DoubleTapLocator.class
			.getSimpleName();

	/**
	 * Keep track of the last known location.
	 */
	LocationEntity lastResult = LocationEntity.NULL;

	/**
	 * 
	 * @see com.weltazo.android.locate.DoubleTapConsumer#consume(com.weltazo.android.locate.DoubleTapLocation)
	 */
	@Override
	public void consume(DoubleTapLocation value) {
		// Snaps the tap to the closest cell on that map. The published location uses that cell's
		// coordinates rather than the raw tap point.
		long closetCell = Database.getClosestCell(value.getCoordinates().x,
				value.getCoordinates().y, value.getMapId());
		CellEntity cell = Database.getCellEntity(closetCell);
		// A tap counts as certain, so probability is 1. Both total probabilities are 0.
		lastResult = new LocationEntity(closetCell, cell.getCoordinates().x,
				cell.getCoordinates().y, 1.0f, value.getMapId(), 0.0f, 0.0f);
		// lastResult is set before publishing, so a consumer calling getLastResult sees the new
		// location.
		publishToAll(lastResult);
	}

	/**
	 * <p>
	 * Returns the last result.
	 * </p>
	 * 
	 * 
	 * @see com.weltazo.android.locate.LocationProvider#getLastResult()
	 */
	@Override
	@Api
	public LocationEntity getLastResult() {
		return lastResult;
	}

}
