/*
 * Defines a serializable venue that exposes a name and a latitude and longitude position.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

import java.io.Serializable;

@Api
public interface WFVenueEntity extends Serializable {

    @Api
    public String getName();

    @Api
    public double getLatitude();

    @Api
    public double getLongitude();
}
