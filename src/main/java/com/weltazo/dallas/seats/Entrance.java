/*
 * Immutable record of one entrances row as built by SeatManifestDatabase.getEntrances: the section
 * it serves, its grid position, floor, number and latitude and longitude.
 */
package com.weltazo.dallas.seats;

public class Entrance {
	public final String sectionId;
	public final String entranceId;
	public final int xCoordinate;
	public final int yCoordinate;
	public final int floor;
	public final int number;
	public final double latitude;
	public final double longitude;
	
	public Entrance(String sectionId, String entranceId, int xCoordinate,
			int yCoordinate, int floor, int number, double latitude,
			double longitude) {
		this.sectionId = sectionId;
		this.entranceId = entranceId;
		this.xCoordinate = xCoordinate;
		this.yCoordinate = yCoordinate;
		this.floor = floor;
		// Holds entrance_number; getEntrances lists entrances in ascending order of it.
		this.number = number;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
