/*
 * Serializable building description that exposes its longitude, latitude and name through getters.
 */
package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

import java.io.Serializable;

@Api
public interface WFBuilding extends Serializable {
    double getLongitude();

    double getLatitude();

    String getName();
}
