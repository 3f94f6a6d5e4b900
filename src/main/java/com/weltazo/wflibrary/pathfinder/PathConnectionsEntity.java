package com.weltazo.wflibrary.pathfinder;

/**
 * Entity class used to store all the connection data such as start cell id,
 * end cell id and cost.
 * <p/>
 * Internally data is represented as an array of subentities with each
 * subentity having different data for the cell.
 */
public final class PathConnectionsEntity {
    /**
     * Index i of each array describes the same connection, in the order it was added.
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = PathConnectionsEntity.class
            .getSimpleName();

    private long[] startCellIds;
    private long[] endCellIds;
    private float[] costs;

    private int length;
    private int size;

    /**
     * Constructor to initialize the connection arrays with a known size.
     *
     * @param capacity The length of internal arrays. Generally this is
     *                 taken to be the total number of connections.
     */
    public PathConnectionsEntity(int capacity) {
        // Arrays are fixed at this capacity; they never grow.
        startCellIds = new long[capacity];
        endCellIds = new long[capacity];
        costs = new float[capacity];

        length = capacity;
        size = 0;
    }

    /**
     * Adds a new connection to the internal arrays.
     *
     * @param startCellId The id of starting cell.
     * @param endCellId   The id of ending cell.
     * @param cost        The cost to traverse between the two cells.
     */
    public void addPathConnection(long startCellId, long endCellId, float cost) {
        // Only enforced with assertions enabled; past capacity the array store throws
        // ArrayIndexOutOfBoundsException.
        assert size < length;

        startCellIds[size] = startCellId;
        endCellIds[size] = endCellId;
        costs[size] = cost;

        ++size;
    }

    /**
     * Returns a copy of internal array that contains the ids of the starting
     * cells.
     *
     * @return The array containing the ids of starting cells.
     */
    public long[] getStartCellIds() {
        // The copy has capacity length, so entries beyond the added connections are zero.
        return startCellIds.clone();
    }

    /**
     * Returns a copy of the internal array that contains the ids of the ending
     * cells.
     *
     * @return The array containing the ids of ending cells.
     */
    public long[] getEndCellIds() {
        return endCellIds.clone();
    }

    /**
     * Returns a copy of the internal array that contains the cost of path that
     * connects pair of cells.
     *
     * @return The array containing the costs of paths.
     */
    public float[] getCosts() {
        return costs.clone();
    }
}
