/*
 * Holds a saved location as an immutable value: location, venue, building, map and cell ids, a
 * grid position and a name. Values are filled in through Builder, and each build copies the
 * builder's working object, so later setter calls never change a location already built. Unset ids
 * and coordinates stay -1 and the name stays "". Equality and hashing use only the location id. No
 * description is stored, so both description getters return null.
 */
package com.weltazo.wflibrary.map;

public class SavedLocation implements WFSavedLocation {
    private static final long serialVersionUID = 1964037540351723029L;

    /**
     * Built from all defaults, so it carries id -1, and any location built without setLocationId
     * equals it.
     */
    public static final SavedLocation NULL = new Builder().build();

    private long locationId;
    private long venueId;
    private long buildingId;
    private long mapId;
    private long cellId;
    private int xCoordinate;
    private int yCoordinate;
    private String name;

    private SavedLocation() {
    }

    /**
     * Used only by Builder.build to take a snapshot of the builder's fields.
     */
    private SavedLocation(SavedLocation rhs) {
        locationId= rhs.locationId;
        venueId = rhs.venueId;
        buildingId = rhs.buildingId;
        mapId = rhs.mapId;
        cellId = rhs.cellId;
        xCoordinate = rhs.xCoordinate;
        yCoordinate = rhs.yCoordinate;
        name = rhs.name;
    }

    @Override
    public long getId() {
        return locationId;
    }

    public long getVenueId() {
        return venueId;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getMapId() {
        return mapId;
    }

    @Override
    public long getCellId() {
        return cellId;
    }

    public int getX() {
        return xCoordinate;
    }

    public int getY() {
        return yCoordinate;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getDescription() {
        // Nothing is stored for a description, so this and getDescriptionUrl always return null.
        return null;
    }

    @Override
    public String getDescriptionUrl() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean rtn = false;
        if(obj instanceof SavedLocation) {
            SavedLocation rhs = (SavedLocation) obj;
            // Only the id is compared, so two locations with the same id but different names or
            // coordinates are equal.
            if(this.locationId == rhs.locationId) {
                rtn = true;
            }
        }
        return rtn;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, high half XOR low half; the default id -1 hashes to 0.
        return (int) (this.locationId ^ (this.locationId >>> 32));
    }

    public static class Builder {
        SavedLocation savedLocation;

        /**
         * Every numeric field starts at -1 and the name at "", which mark the field as unset.
         */
        public Builder() {
            savedLocation = new SavedLocation();
            savedLocation.locationId = -1;
            savedLocation.venueId = -1;
            savedLocation.buildingId = -1;
            savedLocation.mapId = -1;
            savedLocation.cellId = -1;
            savedLocation.xCoordinate = -1;
            savedLocation.yCoordinate = -1;
            savedLocation.name = "";
        }

        public SavedLocation build() {
            // Each call returns a fresh copy, so one builder can produce several independent
            // locations.
            return new SavedLocation(savedLocation);
        }

        public Builder setLocationId(long locationId) {
            savedLocation.locationId = locationId;
            return this;
        }

        public Builder setVenueId(long venueId) {
            savedLocation.venueId = venueId;
            return this;
        }

        public Builder setBuildingId(long buildingId) {
            savedLocation.buildingId = buildingId;
            return this;
        }

        public Builder setMapId(long mapId) {
            savedLocation.mapId = mapId;
            return this;
        }

        public Builder setCellId(long cellId) {
            savedLocation.cellId = cellId;
            return this;
        }

        public Builder setXCoordinate(int xCoord) {
            savedLocation.xCoordinate = xCoord;
            return this;
        }

        public Builder setYCoordinate(int yCoord) {
            savedLocation.yCoordinate = yCoord;
            return this;
        }

        public Builder setName(String name) {
            savedLocation.name = name;
            return this;
        }
    }

}
