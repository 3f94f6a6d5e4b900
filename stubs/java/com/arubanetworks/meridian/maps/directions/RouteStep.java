// Stand-in for the Meridian indoor location SDK's RouteStep (not served by any registry): one straight
// leg on one map.
package com.arubanetworks.meridian.maps.directions;

import com.arubanetworks.meridian.editor.EditorKey;

public class RouteStep {
    private final EditorKey map;
    private final float distance;

    RouteStep(EditorKey map, float distance) {
        this.map = map;
        this.distance = distance;
    }

    public EditorKey getMap() {
        return map;
    }

    public float getDistance() {
        return distance;
    }
}
