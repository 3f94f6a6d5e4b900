/*
 * Writes a small two-map graph straight into Database and checks the paths, costs and coordinates
 * that RawPathCalculator returns. setUp has to run in this order: initialize, then
 * initializeSession, then the map and cell inserts, and only then initializePathFinding, which
 * reads what was inserted. The expected paths follow from the summed connection costs, traced at
 * each call. tearDown closes Database so each test starts fresh.
 */
package com.weltazo.wflibrary.pathfinder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.weltazo.wflibrary.database.Database;
import com.weltazo.wflibrary.server.messages.FetchCellData;
import com.weltazo.wflibrary.server.messages.FetchMapData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two floors joined by stairs (cells 6 and 7); the path finder reads the cells and connections
 * the database holds and follows the cheapest connections.
 */
@RunWith(RobolectricTestRunner.class)
public class RawPathCalculatorTest {

    /**
     * This is the portal type of cells 6 and 7. It is also the value passed to calculatePath to
     * avoid them.
     */
    private static final int STAIRS = 1;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Database.initialize(context, null);
        Database.initializeSession();
        Database.insertMapData(FetchMapData.FetchedMapData.newBuilder()
                .addMaps(FetchMapData.Map.newBuilder().setId(1).setFloor(1).setScalingFactor(1))
                .addMaps(FetchMapData.Map.newBuilder().setId(2).setFloor(2).setScalingFactor(1))
                .build());
        FetchCellData.FetchedCellData.Builder cells = FetchCellData.FetchedCellData.newBuilder();
        // Each row holds {id, x, y, map id, portal type}.
        int[][] cellRows = {{1, 0, 0, 1, 0}, {2, 10, 0, 1, 0}, {3, 20, 0, 1, 0}, {4, 10, 10, 1, 0},
                {5, 20, 10, 1, 0}, {6, 20, 20, 1, STAIRS}, {7, 20, 20, 2, STAIRS}, {8, 30, 20, 2, 0}};
        for (int[] c : cellRows) {
            cells.addCells(FetchCellData.Cell.newBuilder().setId(c[0]).setName("cell " + c[0])
                    .setX(c[1]).setY(c[2]).setMapId(c[3]).setPortalType(c[4]));
        }
        // Each row holds {from, to, cost}. Both directions are inserted, so every link can be
        // walked either way at the same cost.
        int[][] connections = {{1, 2, 10}, {2, 3, 10}, {1, 4, 14}, {2, 4, 10}, {4, 5, 10},
                {3, 5, 10}, {5, 6, 10}, {6, 7, 5}, {7, 8, 10}};
        for (int[] c : connections) {
            cells.addConnections(FetchCellData.Connection.newBuilder()
                    .setCellId(c[0]).setConnectedCellId(c[1]).setCost(c[2]));
            cells.addConnections(FetchCellData.Connection.newBuilder()
                    .setCellId(c[1]).setConnectedCellId(c[0]).setCost(c[2]));
        }
        Database.insertCellData(cells.build());
        RawPathCalculator.initializePathFinding(context, new int[]{0});
    }

    @After
    public void tearDown() {
        Database.close();
    }

    @Test
    public void followsTheCheapestConnections() {
        // The route 1-2-3 costs 10 + 10 = 20; going round by 1-4-5-3 would cost 14 + 10 + 10 = 34.
        RawPath sameFloor = RawPathCalculator.calculatePath(1, new long[]{3}, new int[0]);
        assertArrayEquals(new long[]{1, 2, 3}, sameFloor.cellIds);
        // The x coordinates are those of cells 1, 2 and 3 from cellRows.
        assertArrayEquals(new int[]{0, 10, 20}, sameFloor.xCoordinates);
        assertEquals(20f, sameFloor.cost, 0f);

        // With two targets, the cheaper one wins: 4 costs 20, while 8 costs 10 + 10 + 5 + 10 = 35
        // by way of 3-5-6-7-8. Two routes reach 4 for 20 each (3-2-4 and 3-5-4), and the expected
        // path is the one through 2.
        RawPath upstairs = RawPathCalculator.calculatePath(3, new long[]{8, 4}, new int[0]);
        assertArrayEquals(new long[]{3, 2, 4}, upstairs.cellIds);

        RawPath otherFloor = RawPathCalculator.calculatePath(1, new long[]{8}, new int[0]);
        // The route costs 14 + 10 + 10 + 5 + 10 = 49. Starting with 1-2 costs 55 whichever way it
        // continues.
        assertArrayEquals(new long[]{1, 4, 5, 6, 7, 8}, otherFloor.cellIds);
        // The map id changes at cell 7, the stairs cell that lies on map 2.
        assertArrayEquals(new long[]{1, 1, 1, 1, 2, 2}, otherFloor.mapIds);
        assertEquals(49f, otherFloor.cost, 0f);
    }

    /**
     * The 6-7 stairs are the only link between the two maps, so avoiding portal type 1 leaves cell
     * 8 unreachable.
     */
    @Test(expected = PathNotFoundException.class)
    public void avoidingTheOnlyStairsLeavesNoPath() {
        RawPathCalculator.calculatePath(1, new long[]{8}, new int[]{STAIRS});
    }
}
