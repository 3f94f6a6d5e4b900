/*
 * Abstract map controller that makes the floor-switch listener setter abstract for subclasses.
 */
package com.weltazo.wflibrary.map;

public abstract class IIndoorMapController extends MapController {

	public IIndoorMapController(WFMap parent) {
		super(parent);
	}

	@Override
	public abstract void setOnFloorSwitchListener(WFOnFloorSwitchListener l);
}
