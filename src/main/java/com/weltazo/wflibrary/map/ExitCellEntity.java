package com.weltazo.wflibrary.map;

/**
 * Simple wrapper to hold an exit of a building.
 */
public class ExitCellEntity {
  /**
   * NULL has cell and building id -1 and coordinates 0,0. There is no equals override, so compare
   * against NULL by reference.
   */
  public static final ExitCellEntity NULL = new ExitCellEntity(-1, -1, 0, 0);
  private final double latitude;
  private final double longitude;
  private final long buildingId;
  private final long cellId;

  /**
   * Creates a new ExitCellEntity using the given parameters.
   *
   * @param cellId
   * @param buildingId
   * @param latitude
   * @param longitude
   */
  public ExitCellEntity(long cellId, long buildingId, double latitude, double longitude) {
    this.cellId = cellId;
    this.buildingId = buildingId;
    this.latitude = latitude;
    this.longitude = longitude;

  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public long getCellId() {
    return this.cellId;
  }

  public long getBuildingId() {
    return this.buildingId;
  }

  @Override
  public String toString() {
    return "[" + this.cellId + " at " + this.buildingId + " (" + this.latitude + "; " + this.longitude + ")]";
  }
}
