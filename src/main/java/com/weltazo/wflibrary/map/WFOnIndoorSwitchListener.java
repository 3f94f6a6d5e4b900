package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * A listener that is notified when the map fragment switches from the outdoor view to the indoor view.
 */
@Api
public interface WFOnIndoorSwitchListener {
    /**
     * No-op default that the fragment holds until a client sets a listener, so it is called
     * without a null check.
     */
    public static final WFOnIndoorSwitchListener NULL = new WFOnIndoorSwitchListener() {
        
        @Override
        public void onIndoorSwitch(WFMapEntity map) {
            // DO NOTHING
            
        }
    };
    
    /** notification that the conditions have cause the map to switch to the indoors */
    @Api    
    public void onIndoorSwitch(WFMapEntity newMap);
    
}
