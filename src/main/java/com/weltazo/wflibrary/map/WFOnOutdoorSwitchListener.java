package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

/**
 * A listener that is notified when the map fragment is switched from the indoor mode to the outdoor mode.
 */
@Api
public interface WFOnOutdoorSwitchListener {
    /**
     * No-op default that the fragment holds until a client sets a listener, so it is called
     * without a null check.
     */
    public static final WFOnOutdoorSwitchListener NULL = new WFOnOutdoorSwitchListener() {
        
        @Override
        public void onOutdoorSwitch() {
            // DO NOTHING
            
        }
    };
    
    /** There has been a switch from indoors to outdoors */
    @Api
    public void onOutdoorSwitch();
}
