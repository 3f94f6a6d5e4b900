package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * A listener that is notified when the map fragment would like to switch floors.
 */
@Api
public interface WFOnFloorSwitchListener {
    /**
     * No-op default, so the listener can always be called without a null check.
     */
    public static final WFOnFloorSwitchListener NULL = new WFOnFloorSwitchListener() {

        @Override
        public void onFloorSwitch(WFMapEntity map) {
            // DO NOTHING!
        }
    };

    /**
     * The user would like to switch floors
     */
    @Api
    public void onFloorSwitch(WFMapEntity map);
}
