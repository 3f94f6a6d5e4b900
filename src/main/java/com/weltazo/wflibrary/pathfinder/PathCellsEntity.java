package com.weltazo.wflibrary.pathfinder;

/**
 * Entity class used to hold all the cell data used while generating paths.
 * <p/>
 * This entity should be used while calling the native library "pathfinder", to
 * initialize the path cells.
 * <p/>
 * Internally data is represented as an array of subentities with each
 * subentity having different data for the cell.
 */
public class PathCellsEntity {
    /**
     * The five arrays are parallel: index i in each holds the data of the i-th added cell.
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = PathCellsEntity.class.getSimpleName();

    private long[] cellIds;
    private int[] xCoordinates;
    private int[] yCoordinates;
    private long[] mapIds;
    private int[] portalTypes;

    private int length;
    private int size;

    /**
     * Constructor to initialize the cell arrays with a known size.
     *
     * @param capacity The length of internal arrays. Generally this is
     *                 taken to be the total number of cells.
     */
    public PathCellsEntity(int capacity) {
        // All arrays are sized once here and never grow.
        cellIds = new long[capacity];
        xCoordinates = new int[capacity];
        yCoordinates = new int[capacity];
        mapIds = new long[capacity];
        portalTypes = new int[capacity];

        length = capacity;
        size = 0;
    }

    /**
     * Adds a new cell to the internal arrays.
     *
     * @param cellId      The id of cell to add.
     * @param xCoordinate The x coordinate of the cell center.
     * @param yCoordinate The y coordinate of the cell center.
     * @param mapId       The id of map that the cell is associated with.
     * @param portalType  The portal type of the cell.
     */
    public void addPathCell(long cellId, int xCoordinate, int yCoordinate,
            long mapId, int portalType) {

        // The assert is checked only when assertions are enabled; otherwise adding past capacity
        // throws ArrayIndexOutOfBoundsException.
        assert size < length;

        cellIds[size] = cellId;
        xCoordinates[size] = xCoordinate;
        yCoordinates[size] = yCoordinate;
        mapIds[size] = mapId;
        portalTypes[size] = portalType;

        ++size;
    }

    /**
     * Retrieves a copy of the internal array containing the cell ids.
     *
     * @return The array containing the cell ids.
     */
    public long[] getCellIds() {
        // Copies cover the full capacity, so slots past the number of added cells hold zeros.
        return cellIds.clone();
    }

    /**
     * Retrieves a copy of the internal array containing the cell x
     * coordinates.
     *
     * @return The array containing the cell x coordinates.
     */
    public int[] getXCoordinates() {
        return xCoordinates.clone();
    }

    /**
     * Retrieves a copy of the internal array containing the cell y
     * coordinates.
     *
     * @return The array containing the cell y coordinates.
     */
    public int[] getYCoordinates() {
        return yCoordinates.clone();
    }

    /**
     * Retrieves a copy of the internal array containing the cell map ids.
     *
     * @return The array containing the cell map ids.
     */
    public long[] getMapIds() {
        return mapIds.clone();
    }

    /**
     * Retrieves a copy of the internal array containing the cell portal types.
     *
     * @return The array containing the cell portal types.
     */
    public int[] getPortalTypes() {
        return portalTypes.clone();
    }
}
