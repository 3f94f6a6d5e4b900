package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;

@Api
public interface WFOnMapClick {
    /**
     * No-op default that returns false, so the click is not consumed and the default map handler
     * runs.
     */
    public static final WFOnMapClick NULL = new WFOnMapClick() {

        @Override
        public boolean onMapClick() {
            // DO NOTHING!
            return false;
        }

    };

    /**
     * The map is clicked
     * 
     * @return <code>true</code> if the click was consumed, and to prevent the default map click handler from firing.
     */
    @Api
    public boolean onMapClick();

}
