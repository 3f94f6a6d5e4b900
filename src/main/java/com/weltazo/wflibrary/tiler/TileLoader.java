/*
 * Loads tile bitmaps on two priority queues: tiles whose cache file already exists are decoded
 * from it, the rest are first copied into the cache from bundled assets or downloaded. Tile.run
 * delegates to load, which reads the state the tile had when it was queued and writes the result
 * back under the tile's lock. A fetched file only sets the tile back to NOT_LOADED, so the next
 * Tile.addTo queues it again and this time it goes to the cache queue for decoding.
 */
package com.weltazo.wflibrary.tiler;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.map.PriorityExecutor;
import com.weltazo.wflibrary.server.HttpManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class TileLoader {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = TileLoader.class.getSimpleName();
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;

	private final PriorityExecutor<Tile> loadCacheExecutor = new PriorityExecutor<Tile>();
	private final PriorityExecutor<Tile> downloadExecutor = new PriorityExecutor<Tile>();
	private final Resources res;
	private final AssetManager assets;

	TileLoader(final Context context) {
		this.res = context.getResources();
		this.assets = context.getAssets();
	}

	public void cleanUp() {
		loadCacheExecutor.cleanUp();
		downloadExecutor.cleanUp();
	}

	public void executeLoading(final Tile tile) {
		// The queue is chosen once, when the tile is queued, from whether its cache file exists at
		// that moment.
		if (tile.cacheFile.exists()) {
			loadCacheExecutor.add(tile);
		}
		else {
			downloadExecutor.add(tile);
		}
	}


	public void terminateLoading(final Tile tile) {
		downloadExecutor.remove(tile);
		loadCacheExecutor.remove(tile);
	}

	public void load(final Tile tile) {
		final Tile.TileState oldState;
		synchronized (tile) {
			oldState = tile.state;
		}

		// If cleanUp reset the tile to NOT_LOADED while it waited, no loading work is done.
		if (oldState == Tile.TileState.LOADING) {
			if (tile.cacheFile.exists()) {
				final boolean success = loadTileFromFile(tile, res);
				synchronized (tile) {
					if (success) {
						tile.state = Tile.TileState.LOADED;
					}
					else {
						tile.state = Tile.TileState.INVALID;
					}
				}
			}
			else {
				//Copy the tile to the cache from the bundled assets, or download it
				boolean success = loadTileFromAsset(tile, assets);
				if (!success) {
					success = downloadTile(tile);
				}
				synchronized (tile) {
					if (success) {
						// NOT_LOADED rather than LOADED because no bitmap is set yet; a later
						// loadTile will find the cache file and decode it.
						tile.state = Tile.TileState.NOT_LOADED;
					} else {
						tile.state = Tile.TileState.INVALID;
					}
				}
			}
		}
		else {
			synchronized (tile) {
				// State is realigned with whether a bitmap is present.
				tile.state =  tile.isDrawable() ? Tile.TileState.LOADED : Tile.TileState.NOT_LOADED;
			}
		}
	}

	private static boolean downloadTile(final Tile tile) {
		InputStream is = null;
		FileOutputStream fos = null;
		boolean success = false;
		try {
			final HttpGet request = new HttpGet(tile.url);
			final HttpResponse response = HttpManager.executeNoEncoding(request);
			is = response.getEntity().getContent();
			final int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				return false;
			}
			fos = new FileOutputStream(tile.cacheFile);
			StreamHelper.copyStream(is, fos);
			success = true;
			return true;
		} catch (Exception e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		} finally {
			StreamHelper.closeStream(fos);
			StreamHelper.closeStream(is);
			// Removes any partial or empty file, so exists() does not route the tile to decoding
			// next time.
			if (!success) {
				tile.cacheFile.delete();
			}
		}
	}

	private static boolean loadTileFromFile(final Tile tile, final Resources res) {
		try {
			final BitmapDrawable tileImage = new BitmapDrawable(res, tile.cacheFile.getAbsolutePath());
			return tile.setTile(tileImage);
		} catch (OutOfMemoryError e) {
			return false;
		}
	}

	private static boolean loadTileFromAsset(final Tile tile, final AssetManager assets) {
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			is = assets.open("assets-weltazo/tiles"+ tile.venueId + "/" + tile.mapId + "/" + tile.zoomLevel + "/"  + tile.cacheFile.getName());
			fos = new FileOutputStream(tile.cacheFile);
			StreamHelper.copyStream(is, fos);
			// The asset is only copied into the cache file; decoding happens on a later pass
			// through loadTileFromFile.
			return true;
		} catch (IOException e) {
			// A missing asset ends here and load falls back to downloading.
			return false;
		} finally {
			StreamHelper.closeStream(is);
			StreamHelper.closeStream(fos);
		}

	}

}
