/*
 * Holds per-building cell pairs for a route: the first value is the cell where the route enters
 * the building and the second is the cell to reach, with -1 meaning none. A route either stays in
 * one building or leaves a start building through an exit cell and continues into a destination
 * building.
 */
package com.weltazo.wflibrary.map;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

class IndoorDirections implements MapDirections<Long> {
	private static final String LOG_TAG = IndoorDirections.class.getSimpleName();

	/**
	 * Empty route for building -1 with no target cell.
	 */
	public static final IndoorDirections NULL = new IndoorDirections(-1, -1);

	private final Map<Long, Pair<Long, Long>> directions = new HashMap<Long, Pair<Long, Long>>();

	public long startBuildindId;
	public long endBuildingId;

	public IndoorDirections(long buildingId, long destinationCellId) {
		this.directions.put(buildingId, new Pair<Long, Long>(-1L, destinationCellId));
		this.startBuildindId = buildingId;
		this.endBuildingId = -1L;
	}

	public IndoorDirections(long startExitCellId, long startBuildingId, long destinationEntranceCellId,
			long destinationCellId, long destinationBuildingId) {
		this.directions.put(startBuildingId, new Pair<Long, Long>(-1L, startExitCellId));
		// If both building ids are equal, this pair replaces the start pair.
		this.directions.put(destinationBuildingId, new Pair<Long, Long>(destinationEntranceCellId, destinationCellId));
		this.startBuildindId = startBuildingId;
		this.endBuildingId = destinationBuildingId;
	}

	@Override
	public Pair<Long, Long> getDirections(long buildingId) {
		Pair<Long, Long> pair = directions.get(buildingId);
		// Unknown buildings get (-1, -1) instead of null.
		return pair == null ? new Pair<Long, Long>(-1L, -1L) : pair;
	}

	public DirectionsType getDirectionsType(long buildingId) {
		// Gives OUTDOOR for any building except the destination of a two-building route; the
		// one-building constructor sets endBuildingId to -1, so it always gives INDOOR.
		return buildingId != endBuildingId && endBuildingId != -1 ? DirectionsType.OUTDOOR : DirectionsType.INDOOR;
	}
}
