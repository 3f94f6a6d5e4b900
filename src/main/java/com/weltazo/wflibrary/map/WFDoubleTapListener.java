package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * Listener that gets called when the user double taps on the map.
 */
@Api
public interface WFDoubleTapListener {


    @Api
    void doubleTap();

    /**
     * No-op listener that can be held instead of null.
     */
    WFDoubleTapListener NULL = new WFDoubleTapListener() {
        @Override
        public void doubleTap() {

        }
    };
}
