package com.weltazo.wflibrary.pathfinder;

import android.content.Context;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.content.CellEntity;
import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.map.MapEntity;
import com.weltazo.wflibrary.utilities.NativeUtil;

import java.util.List;

/**
 * Encapsulates the logic for generating paths using the native "pathfinder"
 * library.
 * <p/>
 * This class needs to be initialized by calling {@link
 * #initializePathFinding(Context, int[])} or {@link
 * #initWithCoordinates(Context, int, int, int)}, after which path
 * calculation can be performed.
 */
@Api
public class RawPathCalculator {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = RawPathCalculator.class
            .getSimpleName();

    static {
        // Runs when the class is initialized, before any native method here can be called.
        NativeUtil.loadLibrary("pathfinder");
    }

    @Api
    public static void initWithCoordinates(Context context, int xCoordinate,
            int yCoordinate, int floor) {
        // Determine the context cells from the provided coordinates.
        MapEntity map = Database.getMapWithFloorNumber(floor);
        // The start cell is the closest cell on the map of the given floor; its permission selects
        // the regions passed on.
        long cellId = Database.getClosestCell(
                xCoordinate, yCoordinate, map.getId());
        CellEntity cell = Database.getCellEntity(cellId);
        int permission = Database.getPermissionForCell(cell);
        int[] regions = Database.getRegionsForPermission(permission);

        initializePathFinding(context, regions);
    }

    /**
     * Steps run in a fixed order: open the database, load maps, then cells, then connections, then
     * close.
     */
    public static void initializePathFinding(Context context, int[] regions) {
        // Determine where the database is stored.
        // The platform resolves the databases directory of this package for the current user.
        String databasePath = context.getDatabasePath("weltazo").getPath();

        int databaseResult = openDb(databasePath);
        // Only -1 and positive results count as failure; 0 and other negative values pass. The
        // later checks use the same rule.
        if (databaseResult == -1 || databaseResult > 0)
            throw new IllegalStateException("Failed to setup path finding. "
                    + "Could not open database.");

        int contextObjectsResult = 0;

        contextObjectsResult = nativeInitMaps();
        if (contextObjectsResult == -1 || contextObjectsResult > 0) {
            closeDb();
            throw new IllegalStateException("Failed to setup path finding. "
                    + "Could not find maps.");
        }

        contextObjectsResult = nativeInitCells(regions);
        if (contextObjectsResult == -1 || contextObjectsResult > 0) {
            closeDb();
            throw new IllegalStateException("Failed to setup path finding. "
                    + "Could not find cells.");
        }

        contextObjectsResult = nativeInitConnections(regions);
        if (contextObjectsResult == -1 || contextObjectsResult > 0) {
            closeDb();
            throw new IllegalStateException("Failed to setup path finding. "
                    + "Could not find connections.");
        }

        // Clean up.
        int result = closeDb();
        if (result == -1 || result > 0)
            throw new IllegalStateException("Failed to setup path finding. "
                    + "Could not close database.");
    }

    public static RawPath calculatePath(long startCellId, long[] endCellIds,
            int[] avoidedPortalTypes) {
        RawPath result = new RawPath();

        // Time-excluded cell ids are unboxed into a primitive array for the native call; an empty
        // list gives an empty array.
        List<Long> paths = Database.getTimeExcludedCells();
        long[] exposeClosedCellIds = new long[paths.size()];
        for (int i = 0; i < paths.size(); i++)
            exposeClosedCellIds[i] = paths.get(i);

        calculatePath(startCellId, endCellIds, exposeClosedCellIds,
                avoidedPortalTypes, result);

        // An empty cell id array from the native search means no path was found.
        if (result.cellIds.length <= 0)
            throw new PathNotFoundException();

        return result;
    }

    /**
     * Initializes the maps to use while generating the paths.
     * <p/>
     * This initialization must be performed before initializing the
     * cells and connections.
     */
    private static void initializeMaps() {
        PathMapsEntity pathMaps = Database.getPathMaps();

        int mapStatus = initMaps(pathMaps.getMapIds(),
                pathMaps.getFloorNumbers(), pathMaps.getScalingFactors());
        if (mapStatus != 0)
            throw new IllegalStateException("Failed to setup path finding");
    }

    /**
     * Initializes the cells to be used during path generation.
     * <p/>
     * This initialization must be performed after initializing
     * the maps but before initializing the connections.
     */
    private static void initializeCells() {
        PathCellsEntity pathCells = Database.getPathCells();

        int cellStatus = initCells(pathCells.getCellIds(),
                pathCells.getXCoordinates(), pathCells.getYCoordinates(),
                pathCells.getMapIds(), pathCells.getPortalTypes());
        if (cellStatus != 0)
            throw new IllegalStateException("Failed to setup path finding");
    }

    /**
     * Initializes the connections to be used during path generation.
     * <p/>
     * This initialization method must be called after initializing
     * the cells.
     */
    private static void initializeConnections() {
        PathConnectionsEntity pathConnections =
                Database.getPathConnections();

        int connectionStatus = initConnections(
                pathConnections.getStartCellIds(),
                pathConnections.getEndCellIds(),
                pathConnections.getCosts());

        if (connectionStatus != 0)
            throw new IllegalStateException("Failed to setup path finding");
    }

    private native static int openDb(String path);

    private native static int nativeInitMaps();

    private native static int nativeInitCells(int[] regions);

    private native static int nativeInitConnections(int[] regions);

    private native static int closeDb();

    private native static int initMaps(long[] ids, int[] floorNums,
            float[] scalingFactors);

    private native static int initCells(long[] ids, int[] xCoordinates,
            int[] yCoordinates, long[] mapIds, int[] portalTypes);

    private native static int initConnections(long[] startCellIds,
            long[] endCellIds, float[] costs);

    /**
     * The result is written into the given RawPath rather than returned; the int status is not
     * read by the caller.
     */
    private native static int calculatePath(long startCellId,
            long[] endCellIds, long[] exposeClosedCellIds,
            int[] avoidedPortalTypes, RawPath result);
}
