/*
 * Smooths location estimates by averaging the three most recent ones. Each filter call adds the
 * new estimate to the front of a window, drops the oldest beyond three, and returns a new entity
 * whose coordinates and probability are means over the window. Cell and map come from the newest
 * entry.
 */
package com.weltazo.android.locate;

import java.util.Iterator;
import java.util.LinkedList;

class WindowingFilter implements LocationFilter {
	private static final int WINDOW_LENGTH = 3;
	private static final String LOG_TAG = WindowingFilter.class.getSimpleName();

	private LinkedList<LocationEntity> window;

	public WindowingFilter() {
		window = new LinkedList<LocationEntity>();
	}

	@Override
	public LocationEntity filter(LocationEntity latestLocation) {
		addLocationToWindow(latestLocation);
		return calculateWindowedLocation();

	}
	
	private void addLocationToWindow(LocationEntity latestLocation) {
		// Newest entries go at the front, so getFirst below is always the latest estimate.
		window.addFirst(latestLocation);
		if (window.size() > WINDOW_LENGTH) {
			window.removeLast();
		}
	}
	
	private LocationEntity calculateWindowedLocation() {
		float xCoordinate = 0.0f;
		float yCoordinate = 0.0f;
		float confidence = 0.0f;
		Iterator<LocationEntity> windowIter = window.iterator();
		while (windowIter.hasNext()) {
			LocationEntity currentLocation = windowIter.next();
			xCoordinate += currentLocation.xCoordinate;
			yCoordinate += currentLocation.yCoordinate;
			confidence += currentLocation.probability;
		}
		// The window holds at least the entry just added, so the size is never zero. Example: x
		// values 10 and 11 give 21 / 2 = 10.5, and the int cast below truncates that to 10.
		xCoordinate /= window.size();
		yCoordinate /= window.size();
		confidence /= window.size();
		LocationEntity latestLocation = window.getFirst();
		return new LocationEntity(latestLocation.cellId,
				(int) xCoordinate, (int) yCoordinate, confidence, latestLocation.mapId,latestLocation.totalExitCellProbability,latestLocation.totalExitCellProbability);
	}


	@Override
	public void dispose() {
	}

}
