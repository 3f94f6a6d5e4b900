package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

import java.io.Serializable;

@Api
public interface WFMapEntity extends Serializable {
    @Api WFMapEntity NULL = new MapEntity();
/**
     *
     * @return Id of the map
     */
    long getId();

    /**
     *
     * @return name of the map
     */
    @Api
    String getName();
    /**
     *
     * @return floor number of the map
     */
    @Api int getFloorNumber();
}
