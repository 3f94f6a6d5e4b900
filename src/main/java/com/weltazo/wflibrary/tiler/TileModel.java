/*
 * Builds one TileLoader and one TileTree for a single map and exposes the tree's tile query and
 * release.
 */
package com.weltazo.wflibrary.tiler;

import android.content.Context;
import android.graphics.Rect;

import com.weltazo.wflibrary.map.DrawableWF;
import com.weltazo.wflibrary.map.MapEntity;

import java.util.List;

public final class TileModel {
	private final long mapId;
	private final TileTree tileTree;
	private final TileLoader tileLoader;

	public TileModel(final Context context, final MapEntity map) {
		mapId = map.getId();
		// Initialize tile loader
		tileLoader = new TileLoader(context);

		// Create tile tree
		tileTree = new TileTree(map.getVenueId(), mapId, map.getWidth(), map.getHeight(), tileLoader);
	}

	public long getMapId() {
		return mapId;
	}

	/**
	 * Appends to the caller's list and returns that same list.
	 */
	public List<DrawableWF> getTiles(final List<DrawableWF> drawableList, final Rect region, final int zoomLevel) {
		tileTree.getTiles(drawableList, region, zoomLevel);
		return drawableList;
	}

	public void cleanUp() {
		// Tree bitmaps are released before the loader's queues are cleaned up.
		tileTree.cleanUp();
		tileLoader.cleanUp();
	}
}
