package com.weltazo.wflibrary.tiler;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.weltazo.wflibrary.map.DrawableWF;

import java.util.Collection;

/**
 * Singleton
 */
public class NullTile extends Tile {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = NullTile.class.getSimpleName();

	public static final NullTile INSTANCE = new NullTile();

	private NullTile() {
		// Marked loaded from the start, so nothing treats it as pending.
		state = TileState.LOADED;
	}

	@Override
	protected void loadTile() {}

	@Override
	public boolean addTo(final Collection<DrawableWF> drawables) {
		throw new IllegalAccessError();
	}

	@Override
	public boolean overlaps(final Rect region) {
		return false;
	}

	@Override
	public void draw(final Canvas canvas) {
		throw new IllegalAccessError();
	}

	@Override
	public void setPriority(final Rect zoomBounds, final int targetZoomLevel) {
		throw new IllegalAccessError();
	}

	@Override
	public int compareTo(final Tile that) {
		throw new IllegalAccessError();
	}

	@Override
	public boolean isDrawable() {
		return true;
	}
}
