package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * MapState is a three-way switch denoting what type of map is active.
 *
 */
@Api
public enum MapState {
	/** A completely invalid map state. */
    @Api
	INVALID,
	/** A map state denoting that the currently showing map belongs to a Building. */
    @Api
	INDOOR,
	/** A map state denoting that the currently showing map is that of outside maps--State, country, world, et cetera. */
    @Api
	OUTDOOR;

}
