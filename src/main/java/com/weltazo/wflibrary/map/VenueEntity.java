/*
 * Holds a venue as an immutable id, longitude, latitude and name, filled in through
 * VenueEntityBuilder. Each build copies the builder's working object, so later setter calls never
 * change a venue already built. Equality compares only the venue id. The hash code comes from the
 * same id, so equal venues always share a hash.
 */
package com.weltazo.wflibrary.map;

import java.io.Serializable;

public final class VenueEntity implements WFVenueEntity, Serializable {
    private static final long serialVersionUID = 1L;
    private static final String LOG_TAG = VenueEntity.class.getSimpleName();

    /**
     * Built with the private constructor rather than the builder, so it has id 0 and a null name,
     * not the builder's -1 and "".
     */
    static final VenueEntity NULL = new VenueEntity();

    private long venueId;
    private double longitude;
    private double latitude;
    private String name;

    private VenueEntity() {
    }

    private VenueEntity(VenueEntity venueEntity) {
        venueId = venueEntity.venueId;
        longitude = venueEntity.longitude;
        latitude = venueEntity.latitude;
        name = venueEntity.name;
    }

    public long getVenueId() {
        return venueId;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object rhs) {
        boolean rtn = true;

        // The same reference is equal at once; otherwise only another VenueEntity with the same
        // venueId is.
        if(rhs != this) {
            if(!(rhs instanceof VenueEntity)) {
                rtn = false;
            } else {
                VenueEntity venueEntity = (VenueEntity) rhs;
                if(this.venueId != venueEntity.venueId) {
                    rtn = false;
                }
            }
        }

        return rtn;
    }

    @Override
    public int hashCode() {
        // Keeps only the low 32 bits of the id, so ids 1 and 4294967297 share hash 1; equals still
        // tells them apart.
        return (int) this.venueId;
    }

    public static class VenueEntityBuilder {
        VenueEntity venue;

        /**
         * Defaults are id -1, coordinates 0.0 and 0.0, and an empty name.
         */
        public VenueEntityBuilder() {
            venue = new VenueEntity();
            venue.venueId = -1;
            venue.longitude = 0.0;
            venue.latitude = 0.0;
            venue.name = "";
        }

        public VenueEntity build() {
            // Returns a copy, so the builder can be reused without touching venues already built.
            return new VenueEntity(venue);
        }

        public VenueEntityBuilder setVenueId(long id) {
            venue.venueId = id;
            return this;
        }

        public VenueEntityBuilder setLongitude(double longitude) {
            venue.longitude = longitude;
            return this;
        }

        public VenueEntityBuilder setLatitude(double latitude) {
            venue.latitude = latitude;
            return this;
        }

        public VenueEntityBuilder setName(String name) {
            venue.name = name;
            return this;
        }
    }
}
