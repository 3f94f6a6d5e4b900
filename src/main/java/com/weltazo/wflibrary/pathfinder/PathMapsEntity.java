package com.weltazo.wflibrary.pathfinder;

/**
 * Entity class to store information such as Ids for all the maps, their floor
 * numbers and scaling factor.
 * <p/>
 * Internally data is stored in arrays of primitive data type each representing
 * a property of a particular map.
 */
public class PathMapsEntity {
    /**
     * Index i of each array describes the same map, in the order it was added.
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = PathMapsEntity.class
            .getSimpleName();

    private long[] mapIds;
    private int[] floorNumbers;
    private float[] scalingFactors;

    int length;
    int size;

    /**
     * Constructor to initialize the arrays with a known size.
     *
     * @param capacity The length of internal arrays. Generally this is
     *                 taken to be the total number of maps.
     */
    public PathMapsEntity(int capacity) {
        // Arrays are fixed at this capacity; they never grow.
        mapIds = new long[capacity];
        floorNumbers = new int[capacity];
        scalingFactors = new float[capacity];

        length = capacity;
        size = 0;
    }

    /**
     * Adds the given map to the internal arrays.
     *
     * @param mapId         The id of the map to add.
     * @param floorNumber   The floor Number that the map belongs to.
     * @param scalingFactor The scaling factor of a map.
     */
    public void addPathMap(long mapId, int floorNumber,
            float scalingFactor) {

        // Only enforced with assertions enabled; past capacity the array store throws
        // ArrayIndexOutOfBoundsException.
        assert size < length;

        mapIds[size] = mapId;
        floorNumbers[size] = floorNumber;
        scalingFactors[size] = scalingFactor;

        ++size;
    }

    /**
     * Retrieves a copy of the internal array containing map ids.
     *
     * @return The array containing the map ids.
     */
    public long[] getMapIds() {
        // The copy has capacity length, so entries beyond the added maps are zero.
        return mapIds.clone();
    }

    /**
     * Retrieves a copy of the internal array containing floor numbers.
     *
     * @return The array containing the floor numbers.
     */
    public int[] getFloorNumbers() {
        return floorNumbers.clone();
    }

    /**
     * Retrieves a copy of the internal array containing scaling factor values.
     *
     * @return The array containing the scaling factor values.
     */
    public float[] getScalingFactors() {
        return scalingFactors.clone();
    }
}
