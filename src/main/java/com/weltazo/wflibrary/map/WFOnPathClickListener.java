package com.weltazo.wflibrary.map;

import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.directions.IndoorPoint;
import com.weltazo.wflibrary.directions.IndoorSegment;

/**
 * A listener that is fired whenever a user clicks on a path. A user can click on:
 * <ul>
 * <li>The actual segment on the path.
 * <li>An portal (elevator, stairs, etc)
 * </ul>
 */
@Api
public interface WFOnPathClickListener {

    /**
     * No-op default. onPathClick returns false, so every path click is treated as a general pan or
     * zoom, and portal clicks are ignored.
     */
    public static WFOnPathClickListener NULL = new WFOnPathClickListener() {

        @Override
        public boolean onPathClick(IndoorSegment segment) {
            // DO NOTHING!
            return false;
        }

        @Override
        public void onIndoorPortalClick(IndoorSegment segment, IndoorPoint point) {
            // DO NOTHING
        }
    };

    /**
     * Whenever a user clicks on a segment of a path.
     * 
     * @return<code>true</code> if the click should be consumed, and not propagated to the next level of depth.
     *         <code>false</code> if the click should be considered as a general pan/zoom.
     */
    @Api
    public boolean onPathClick(IndoorSegment segment);

    /** whenever a user elects to click onto a portal segment of an indoor path */
    @Api
    public void onIndoorPortalClick(IndoorSegment segment, IndoorPoint point);
}
