package com.weltazo.wflibrary.tiler;

import android.graphics.Rect;

import com.weltazo.wflibrary.map.DrawableWF;

import java.util.Collection;
import java.util.List;

/**
 * Tile pyramid. The root holds the level 0 nodes. Each node below it has up to 2 x 2 children at
 * the next level, and level 2 nodes are leaves.
 */
public final class TileTree {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = TileTree.class.getSimpleName();

	private final long venueId;
	private final long mapId;
	private final int mapWidth;
	private final int mapHeight;

	private final TileLoader tileLoader;

	/**
	 * How many children tiles each level has for row and column
	 */
	private static final int ROW_MULTIPLICITY = 2;
	private static final int COLUMN_MULTIPLICITY = 2;

	/**
	 * Bitmap scale of each zoom level of the tree.
	 */
	private static final float[] ZOOM_LEVEL = {0.25f, 0.5f, 1};

	/**
	 * The pyramidal representation of all the tiles
	 */
	private final TileNode root;

	private final class TileNode {
		public TileNode(final int rootRows, final int rootColumns) {
			parent = null;
			children = new TileNode[rootRows * rootColumns];
		}

		public TileNode(
				final TileNode parent,
				final long venueId,
				final long mapId,
				final int row,
				final int column,
				final int zoomLevel) {
			this.parent = parent;
			this.venueId = venueId;
			this.mapId = mapId;
			this.row = row;
			this.column = column;
			this.zoomLevel = zoomLevel;
			this.validTile = true;

			if (zoomLevel == ZOOM_LEVEL.length - 1) {
				//The highest zoom level has no children
				children = new TileNode[0];
			}
			else {
				children = new TileNode[ROW_MULTIPLICITY * COLUMN_MULTIPLICITY];
			}
		}

		private Tile tile = NullTile.INSTANCE;

		private final TileNode parent;
		private final TileNode[] children;

		private int childrenCount = 0;

		/**
		 * Cleared whenever a child hands out its tile, so cleanUpChildren skips subtrees untouched
		 * since the last cleanup.
		 */
		private volatile boolean childrenAreClean = true;

		private long venueId;
		private long mapId;
		private int row;
		private int column;
		private int zoomLevel;
		/**
		 * Stays false only on the root, whose tile stays NullTile.
		 */
		boolean validTile = false;

		public void addChild(final TileNode childNode) {
			// No bounds check. Callers add at most the array size: four per node, or rows *
			// columns on the root.
			children[childrenCount] = childNode;
			childrenCount++;
		}

		public Tile getTile() {
			if (parent != null) {
				parent.setChildrenAreDirty();
			}
			// Tiles are created lazily on first request.
			if (tile == Tile.NULL && validTile) {
				tile = new Tile(venueId, mapId, row, column, zoomLevel, tileLoader);
			}

			return tile;
		}

		public void setChildrenAreDirty() {
			childrenAreClean = false;
		}

		public void cleanUp() {
			tile.cleanUp();
		}

		/**
		 * Clears all recent rendered bitmaps, freeing up memory. At the next
		 * getTile call all bitmaps will need to be reloaded.
		 */
		public void cleanUpChildren() {
			if (!childrenAreClean) {
				for (int i = 0, n = childrenCount; i < n; i++) {
					children[i].cleanUp();
					children[i].cleanUpChildren();
				}
				childrenAreClean = true;
			}
		}

		public int getZoomLevel() {
			return zoomLevel;
		}
		public int getRow() {
			return row;
		}
		public int getColumn() {
			return column;
		}
	}

	/**
	 * Builds the whole tile pyramid of the map, starting from the lowest
	 * zoom level at the root.
	 */
	public TileTree(
			final long venueId,
			final long mapId,
			final int mapWidthPx,
			final int mapHeightPx,
			final TileLoader tileLoader) {
		this.venueId = venueId;
		this.mapId = mapId;
		this.mapWidth = mapWidthPx;
		this.mapHeight = mapHeightPx;
		this.tileLoader = tileLoader;

		// Float division before ceil: a 1000 px wide map gives 250 / 128 = 1.95, so 2 columns. A
		// zero size gives no nodes, and getTiles adds nothing.
		int rootRows = (int)Math.ceil((ZOOM_LEVEL[0] * mapHeightPx) / Tile.TILE_SIZE);
		int rootColumns = (int)Math.ceil((ZOOM_LEVEL[0] * mapWidthPx) / Tile.TILE_SIZE);

		root = new TileNode(rootRows, rootColumns);
		TileNode nextNode;

		for (int row = 0; row < rootRows; row++) {
			for (int column = 0; column < rootColumns; column++) {
				nextNode = new TileNode(root, venueId, mapId, row, column, 0);
				root.addChild(nextNode);
				createChildren(nextNode);
			}
		}
	}

	/**
	 * Appends to out the tiles that overlap region and should be drawn
	 * at the given zoom level.
	 */
	public List<DrawableWF> getTiles(final List<DrawableWF> out, final Rect region, final int zoomLevel) {
		final TileNode rootNode = root;
		final int numChildren = rootNode.childrenCount;
		TileNode currentNode;

		for (int i = 0; i < numChildren; i++) {
			currentNode = rootNode.children[i];
			getTile(currentNode, region, zoomLevel, out);
		}

		return out;
	}

	/**
	 * Used for determining what to draw, recursively adding pieces of bitmaps.
	 * Conditions for terminating recursion:
	 *   - When current node does not intersect with region
	 *   - When we are at zoomLevel and the tile is drawable
	 *   - When we are past zoomLevel
	 *
	 * @return If this tile is drawable
	 */
	private boolean getTile(
			final TileNode currentNode,
			final Rect region,
			final int targetZoomLevel,
			final Collection<DrawableWF> tilesToDraw) {
		boolean thisTileIsDrawable = true;
		final Tile tile = currentNode.getTile();
		if (!tile.overlaps(region)) {
			//Clear resources from tiles that are not needed.
			currentNode.cleanUp();
			currentNode.cleanUpChildren();
		}
		else if (currentNode.getZoomLevel() == targetZoomLevel) {
			// At the target level: draw this tile if it is ready, otherwise try its children.
			tile.setPriority(region, targetZoomLevel);
			thisTileIsDrawable = tile.addTo(tilesToDraw);
			if (!thisTileIsDrawable) {
				if (currentNode.childrenCount == 0) {
					// A leaf has nothing to fall back on.
					thisTileIsDrawable = false;
				}
				else {
					//Use the children instead if all of them are drawable
					boolean allSubTilesDrawable = true;
					for (int i = 0, n = currentNode.childrenCount; i < n; i++) {
						final TileNode childNode = currentNode.children[i];
						final Tile nodeTile = childNode.getTile();
						if (!nodeTile.isDrawable()) {
							// Only the priority is set here. Returning false lets a coarser caller
							// add its own tile instead.
							nodeTile.setPriority(region, targetZoomLevel);
							allSubTilesDrawable = false;
						}
					}
					if (!allSubTilesDrawable) {
						return false;
					}

					//All subtiles drawable. Add them to the list.
					for (int i = 0, n = currentNode.childrenCount; i < n; i++) {
						final TileNode childNode = currentNode.children[i];
						childNode.getTile().addTo(tilesToDraw);
					}
					return true;
				}
			}
			else {
				// This tile is drawn, so finer bitmaps under it are released.
				currentNode.cleanUpChildren();
			}
		}
		else if (currentNode.getZoomLevel() < targetZoomLevel) {
			//Don't add it
			boolean subTilesDrawable = true;
			for (int i = 0, n = currentNode.childrenCount; i < n; i++) {
				final TileNode childNode = currentNode.children[i];
				final boolean result = getTile(childNode, region, targetZoomLevel, tilesToDraw);
				subTilesDrawable &= result;
			}

			if (!subTilesDrawable) {
				tile.setPriority(region, targetZoomLevel);
				// Some children are not ready, so this coarser tile is added underneath them.
				thisTileIsDrawable = tile.addTo(tilesToDraw); //Add the parent tile as a fallback while we're loading children.
			}
		}
		else {
			//Finer than the target zoom level: only report whether it is drawable
			thisTileIsDrawable = tile.isDrawable();
		}

		return thisTileIsDrawable;
	}

	/**
	 * Recursively creates up to ROW_MULTIPLICITY x COLUMN_MULTIPLICITY children
	 * per node at the next zoom level, skipping those beyond the map bounds.
	 */
	private void createChildren(final TileNode parentNode) {
		int nextZoomLevel = parentNode.getZoomLevel() + 1;
		// The last zoom level has no children.
		if (nextZoomLevel == ZOOM_LEVEL.length) return;

		for (int i = 0; i < ROW_MULTIPLICITY; i++) {
			for (int j = 0; j < COLUMN_MULTIPLICITY; j++) {
				//Calculate the child row and column within the next level
				int childRow = parentNode.getRow() * ROW_MULTIPLICITY + i;
				int childColumn = parentNode.getColumn() * COLUMN_MULTIPLICITY + j;

				//Calculate the child position for each child in pixels
				int i_offset = childColumn * Tile.TILE_SIZE;
				int j_offset = childRow * Tile.TILE_SIZE;

				//Don't add beyond map bounds.
				if (!isBeyondMapBounds(i_offset, j_offset, nextZoomLevel)) {
					TileNode nextNode = new TileNode(
							parentNode,
							venueId, mapId,
							childRow,
							childColumn,
							nextZoomLevel);

					parentNode.addChild(nextNode);
					createChildren(nextNode);
				}
			}
		}
	}

	private boolean isBeyondMapBounds(
			final int left,
			final int top,
			final int nextZoomLevel) {
		float mapRight = mapWidth * ZOOM_LEVEL[nextZoomLevel] - 1;
		float mapBottom = mapHeight * ZOOM_LEVEL[nextZoomLevel] - 1;
		return left > mapRight || top > mapBottom;
	}

	public int getBitmapCount() {
		return getBitmapCount(root);
	}

	private int getBitmapCount(final TileNode root) {
		int counter = 0;
		for (int i = 0, n = root.childrenCount; i < n; i++) {
			final TileNode node = root.children[i];
			// getTile also creates tiles and marks parents dirty, so counting is not free of side
			// effects.
			if (node.getTile().isDrawable()) {
				counter++;
			}

			counter += getBitmapCount(node);
		}
		return counter;
	}

	public void cleanUp() {
		// Only dirty subtrees are visited. Their bitmaps are recycled and their pending loads are
		// dropped.
		this.root.cleanUpChildren();
	}
}
