package com.weltazo.wflibrary.pathfinder;

import com.weltazo.wflibrary.api.Api;

/**
 * Container that stores the following information about a raw path:
 * <p>
 * The cost of the path.
 * <p>
 * An array of map ids, associated with the path. There is one map id for each
 * point associated with the path.
 * <p>
 * An array of cell ids, associated with the path. There is one cell id for
 * each point associated with the path.
 * <p>
 * An array of x coordinates, associated with the path. There is one x
 * coordinate for each point associated with the path.
 * <p>
 * An array of y coordinates, associated with the path. There is one y
 * coordinate for each point associated with the path.
 * <p>
 * See {@link RawPathCalculator#calculatePath(long, long[], int[])} for usage.
 */
@Api
public class RawPath {
    /**
     * Fields are public because the native calculatePath receives the instance and fills them in.
     */
    @Api
    public float cost;

    @Api
    public long[] mapIds;

    /**
     * calculatePath reads the length of this array after the native call, so it must be non-null
     * by then.
     */
    @Api
    public long[] cellIds;

    @Api
    public int[] xCoordinates;

    @Api
    public int[] yCoordinates;
}
