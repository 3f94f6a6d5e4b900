/*
 * Abstract map controller whose subclasses must accept an outdoor content click listener.
 */
package com.weltazo.wflibrary.map;

public abstract class IOutdoorMapController extends MapController {

	public IOutdoorMapController(WFMap parent) {
		super(parent);
	}

	public abstract void setOnOutdoorContentClick(OnOutdoorContentClick outdoorClick);

}
