/*
 * Abstract base for map controllers that implement WFMap and keep the WFMap passed at construction
 * as their parent, returned by getParent. Subclasses supply paths, Bundle state saving and
 * loading, start and stop hooks, indoor and outdoor switch hooks, listener setters and zoom.
 */
package com.weltazo.wflibrary.map;

import android.os.Bundle;

import com.weltazo.wflibrary.directions.Path;

public abstract class MapController implements WFMap {
	/**
	 * Set once in the constructor and never checked, so it is whatever the caller passed.
	 */
	private final WFMap parent;

	public MapController(WFMap parent) {
		super();
		this.parent = parent;
	}

	public WFMap getParent() {
		return parent;
	}

	public abstract void addPath(Path path);

	public abstract boolean hasPaths();

	public abstract void loadState(Bundle bundle);

	public abstract void onIndoorSwitch();

	public abstract void onOutdoorSwitch();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void removeAllPaths();

	public abstract void removePath(String pathId);

	public abstract Bundle saveState();

	public abstract void setOnFloorSwitchListener(WFOnFloorSwitchListener wfOnFloorSwitchListener);

	public abstract void setOnItemClick(OnItemClick onItemClick);

	public abstract void setOnMapClick(WFOnMapClick wfOnMapClick);

	public abstract void zoomIn();

	public abstract void zoomOut();

}
