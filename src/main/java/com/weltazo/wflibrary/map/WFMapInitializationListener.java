package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * A listener to inform the user when the map fragment has completed initialization.
 */
@Api
public interface WFMapInitializationListener {
    /**
     * Called once the indoor map controller reports that initialization is complete.
     */
    @Api
    public void onMapInitializided();
}
