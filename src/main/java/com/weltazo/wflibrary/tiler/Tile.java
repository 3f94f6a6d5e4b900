/*
 * One square map image at one zoom level, which knows its map-pixel bounds, its cache file and its
 * download URL, and moves through NOT_LOADED, LOADING, LOADED and INVALID. addTo either hands a
 * drawable tile to the caller or asks TileLoader to queue it; the loader later calls back through
 * run and setTile and writes state directly. The tile instance is the lock for state and drawable,
 * and TileLoader takes the same lock when it updates state. cleanUp recycles the bitmap and
 * returns the tile to NOT_LOADED so it can be loaded again.
 */
package com.weltazo.wflibrary.tiler;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.weltazo.wflibrary.common.CacheFileHelper;
import com.weltazo.wflibrary.main.Globals;
import com.weltazo.wflibrary.map.DrawableWF;

import java.io.File;
import java.util.Collection;

public class Tile implements Comparable<Tile>, Runnable, DrawableWF {
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	@SuppressWarnings("unused")
	private static final boolean DEBUG_COLORING = false;
	@SuppressWarnings("unused")
	private static final String LOG_TAG = Tile.class.getSimpleName();

	public static final int TILE_SIZE = 128;

	final String url;
	final String filename;
	final File cacheFile;
	final long venueId;
	final long mapId;
	final int zoomLevel;

	public static final Tile NULL = NullTile.INSTANCE;

	public enum TileState {
		NOT_LOADED, LOADING, LOADED, INVALID;
	}
	protected TileState state;

	private int priority = 0;
	private final Rect bounds;
	@SuppressWarnings("unused")
	private final Paint debugPaint;
	private BitmapDrawable drawable;

	private final TileLoader tileLoader;

	private static final String BASE_URL = Globals.getTileServer();
	/**
	 * Map pixels covered per tile pixel, indexed by zoom level: a zoom 0 tile spans 4 x 128 = 512
	 * map pixels.
	 */
	static final int[] ZOOM_FACTOR = {4, 2, 1};

	/**
	 * Used only by NullTile; leaves every field null or -1 since that tile is never loaded or
	 * drawn.
	 */
	protected Tile() {
		url = null;
		filename = null;
		cacheFile = null;
		tileLoader = null;
		bounds = null;
		venueId = -1;
		mapId = -1;
		zoomLevel = -1;
		debugPaint = null;
	}

	public Tile(
			final long venueId,
			final long mapId,
			final int relativeRow,
			final int relativeCol,
			final int zoomLevel,
			final TileLoader tileLoader) {
		this.zoomLevel = zoomLevel;
		this.tileLoader = tileLoader;
		this.venueId = venueId;
		this.mapId = mapId;

		// For zoom 1, row 2, column 3 the side is 256, giving bounds left 768, top 512, right
		// 1024, bottom 768.
		final int targetTileSize = ZOOM_FACTOR[zoomLevel] * TILE_SIZE;

		final int startRow = relativeRow * targetTileSize;
		final int startCol = relativeCol * targetTileSize;
		final int endRow = startRow + targetTileSize;
		final int endCol = startCol + targetTileSize;
		bounds = new Rect(startCol, startRow, endCol, endRow);

		state = TileState.NOT_LOADED;

		filename = mapId + "_" + zoomLevel + "_" + relativeRow + "_" + relativeCol +  ".png";
		url = BASE_URL + venueId + "/" + filename;
		cacheFile = CacheFileHelper.getCacheFile("/maps/" + venueId + "/" + mapId + "/" + zoomLevel + "/", filename);

		debugPaint = null;
	}

	@Override
	public Rect getBounds() {
		return bounds;
	}

	protected void loadTile() {
		synchronized (this) {
			switch (state) {
				case NOT_LOADED:
					state = TileState.LOADING;
					// Queued while still holding the lock, so a second caller sees LOADING and
					// does not queue the tile twice.
					tileLoader.executeLoading(this);
					break;
				case LOADING:
				case LOADED:
				case INVALID:
					break;
			}
		}
	}

	/**
	 * Sets priority based on both distance from the point and zoom level
	 */
	public void setPriority(final Rect zoomBounds, final int targetZoomLevel) {
		final float xDistance = bounds.exactCenterX() - zoomBounds.exactCenterX();
		final float yDistance = bounds.exactCenterY() - zoomBounds.exactCenterY();

		// The constant offset keeps near-center tiles from collapsing to zero. Coarser tiles are
		// divided and finer tiles multiplied by the squared zoom gap plus one: at distance 0, a
		// zoom 0 tile with target 2 gets 1,000,000 / 9 = 111,111.
		double weightedDistance = xDistance * xDistance + yDistance * yDistance + 1000000;

		if (zoomLevel < targetZoomLevel) {
			final int distanceFromZoom = targetZoomLevel - zoomLevel + 1;
			weightedDistance =  weightedDistance / (distanceFromZoom * distanceFromZoom);
		}
		else if (zoomLevel > targetZoomLevel) {
			final int distanceFromZoom = zoomLevel - targetZoomLevel + 1;
			weightedDistance =  weightedDistance * (distanceFromZoom * distanceFromZoom);
		}

		priority = (int) weightedDistance;
	}

	/**
	 * @return True if the tile was added, and no tile query is required
	 */
	public boolean addTo(final Collection<DrawableWF> drawables) {
		boolean addedTile = true;
		// A tile with a bitmap is added whatever its state says, since the drawable alone decides
		// drawing.
		if (isDrawable()) {
			drawables.add(this);
		} else {
			synchronized (this) {
				if (state == TileState.LOADED) {
					drawables.add(this);
				} else if (!isLoading()) {
					loadTile();
					addedTile = false;
				} else {
					addedTile = false;
				}
			}
		}
		return addedTile;
	}

	/**
	 * @return True if the tile should be drawn
	 */
	public boolean overlaps(final Rect region) {
		return Rect.intersects(bounds, region);
	}

	/**
	 * Only call when isDrawable() is true
	 */
	@Override
	public void draw(final Canvas canvas) {
		synchronized (this) {
			if (isDrawable()) {
				drawable.draw(canvas);
			}
		}
	}

	@Override
	public int compareTo(final Tile that) {
		// Ascending: lower priority values sort first.
		return priority - that.priority;
	}

	public boolean isDrawable() {
		synchronized (this) {
			return drawable != null;
		}
	}

	/**
	 * Bitmaps still in loading queue will be removed
	 */
	public void cleanUp() {
		final BitmapDrawable cachedBitmap;

		synchronized (this) {
			cachedBitmap = drawable;
			drawable = null;
			if (cachedBitmap != null) {
				state = TileState.NOT_LOADED;
				cachedBitmap.getBitmap().recycle();
			}
			else if (state == TileState.LOADING) {
				// Pushes a still-queued tile to the end of the ordering before it is removed from
				// the loader queues.
				priority = Integer.MAX_VALUE;
				if (tileLoader != null) {
					tileLoader.terminateLoading(this);
				}
				state = TileState.NOT_LOADED;
			}
		}
	}

	@Override
	public void run() {
		try {
			// Any exception from loading is swallowed so it does not escape run.
			tileLoader.load(this);
		} catch (Exception e) {
			//Ignore FC
		}
	}

	@SuppressLint("NewApi")
	boolean setTile(final BitmapDrawable tile) {
		if (tile != null && tile.getBitmap() != null && !tile.getBitmap().isRecycled()) {
			synchronized (this) {
				//recycle() and setTile run one at a time
				this.drawable = tile;
				// The bitmap is stretched to the tile's map-pixel bounds, so a 128-pixel zoom 0
				// image covers 512 map pixels.
				this.drawable.setBounds(bounds);
				return true;
			}
		} else {
			return false;
		}
	}
	private boolean isLoading() {
		synchronized (this) {
			return state == TileState.LOADING;
		}
	}
}
