/*
 * Immutable record of one sections row, filled by SeatManifestDatabase.getSection with its id,
 * grid coordinates and floor.
 */
package com.weltazo.dallas.seats;

public class Section {
	public final String sectionId;
	public final int xCoordinate;
	public final int yCoordinate;
	public final int floor;
	
	public Section(String sectionId, int xCoordinate, int yCoordinate, int floor) {
		this.sectionId = sectionId;
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
		this.floor = floor;
	}

}
