package com.weltazo.wflibrary.map;

import java.io.Serializable;

/**
 * This class represents a building and contains the information of a given building.
 *
 * This class should be used in conjunction with a builder class that will construct and ensure that each created object is properly initialized.
 *
 */
public final class BuildingEntity implements WFBuilding, Serializable {

  /**
   * Keep this fixed so that previously serialized entities still deserialize.
   */
  private static final long serialVersionUID = 1L;
  private static final String LOG_TAG = BuildingEntity.class.getSimpleName();
  /**
   * NULL carries the builder defaults: ids -1, coordinates 0,0 and an empty name. Because equals
   * compares only buildingId, any entity with buildingId -1 equals NULL.
   */
  public static BuildingEntity NULL;
  private long venueId;
  private long buildingId;
  private double longitude;
  private double latitude;
  private String name;

  static {
    BuildingEntityBuilder builder = new BuildingEntity.BuildingEntityBuilder();
    NULL = builder.build();
  }

  /**
   * A simple default constructor for the BuildingEntity class.
   */
  private BuildingEntity() {
  }

  /**
   * Creates a copy of the given BuildingEntity.
   * @param original The building to copy.
   */
  private BuildingEntity(BuildingEntity original) {
    // Strings are immutable, so copying the reference fully detaches the copy from the builder's
    // working object.
    venueId = original.venueId;
    buildingId = original.buildingId;
    longitude = original.longitude;
    latitude = original.latitude;
    name = original.name;
  }

  /**
   * Returns the unique venue identifier.
   * @return The unique venue identifier.
   */
  public long getVenueId() {
    return venueId;
  }

  /**
   * Returns the unique building identifier.
   * @return The unique building identifier.
   */
  public long getBuildingId() {
    return buildingId;
  }

  /**
   * Returns the longitude of the building.
   * @return The longitude of the building.
   */
  public double getLongitude() {
    return longitude;
  }

  /**
   * Returns the latitude of the building.
   * @return The latitude of the building.
   */
  public double getLatitude() {
    return latitude;
  }

  /**
   * Returns the name of the building.
   * @return The name of the building.
   */
  public String getName() {
    return name;
  }

  /**
   * Determines if the object is the same type and has the same building ID as this object.
   * @param obj An object.
   * @return True if both objects are the same. False otherwise.
   */
  public boolean equals(Object obj) {
    // Only buildingId decides equality. Venue, name and coordinates are ignored, so two entries
    // for one building with different names are equal.
    boolean result = true;

    if (obj != this) {
      if (!(obj instanceof BuildingEntity)) {
        result = false;
      } else {
        BuildingEntity b = (BuildingEntity)obj;
        if (this.buildingId != b.buildingId) {
          result = false;
        }
      }
    }

    return result;
  }

  @Override
  public int hashCode() {
    // The long is truncated to its low 32 bits, so 1 and 4294967297 both hash to 1. Equal objects
    // still share a hash.
    return (int)buildingId;
  }

  /**
   * Returns the properties of the BuildingEntity object as a string.
   * @return The toString version of the object.
   */
  public String toString() {
    String toString =
        "name: "      + name      + '\n' +
        "venueId: "    + venueId    + '\n' +
        "buildingId: "    + buildingId    + '\n' +
        "longitude: " + longitude + '\n' +
        "latitude: "  + latitude  + '\n';

    return toString;
  }

  /**
   * The BuildingEntityBuilder class is used to construct new building entity objects.
   *
   */
  public static class BuildingEntityBuilder {

    BuildingEntity building;

    /**
     * Creates a new instance of the BuildingEntityBuilder class.
     */
    public BuildingEntityBuilder() {
      // These defaults are exactly what NULL holds, so a builder given no setters produces an
      // entity equal to NULL.
      building = new BuildingEntity();
      building.venueId = -1;
      building.buildingId = -1;
      building.longitude = 0;
      building.latitude = 0;
      building.name = "";
    }

    /**
     * Builds a BuildingEntity object.
     * @return The newly constructed BuildingEntity object.
     */
    public BuildingEntity build() {
      // Each build returns a snapshot copy. Later setter calls on the same builder do not change
      // entities already built.
      BuildingEntity b = new BuildingEntity(building);
      return b;
    }

    /**
     * Sets the venue ID of the BuildingEntity object. This is the unique venue identifier.
     * @param venueId The venue ID integer of the BuildingEntity object.
     * @return The BuildingEntityBuilder object.
     */
    public BuildingEntityBuilder setVenueId(long venueId) {
      building.venueId = venueId;
      return this;
    }

    /**
     * Sets the unique building identifier of the BuildingEntity object.
     * @param buildingId The unique building identifier of the BuildingEntity object.
     * @return The BuildingEntityBuilder object.
     */
    public BuildingEntityBuilder setBuildingId(long buildingId) {
      building.buildingId = buildingId;
      return this;
    }

    /**
     * Sets the  the longitude of the BuildingEntity object.
     * @param longitude The the longitude of the BuildingEntity object.
     * @return The BuildingEntityBuilder object.
     */
    public BuildingEntityBuilder setLongitude(double longitude) {
      building.longitude = longitude;
      return this;
    }

    /**
     * Sets the latitude of the BuildingEntity object.
     * @param latitude The latitude of the BuildingEntity object.
     * @return The BuildingEntityBuilder object.
     */
    public BuildingEntityBuilder setLatitude(double latitude) {
      building.latitude = latitude;
      return this;
    }

    /**
     * Sets the name of the BuildingEntity object.
     * @param name The name of the BuildingEntity object.
     * @return The BuildingEntityBuilder object.
     */
    public BuildingEntityBuilder setName(String name) {
      // Null is accepted here and then prints as "null" in toString.
      building.name = name;
      return this;
    }
  }
}
