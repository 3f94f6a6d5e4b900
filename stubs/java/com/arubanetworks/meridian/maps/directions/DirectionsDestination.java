// Stand-in for the Meridian indoor location SDK's DirectionsDestination (not served by any registry).
package com.arubanetworks.meridian.maps.directions;

import android.graphics.PointF;

import com.arubanetworks.meridian.editor.EditorKey;

public class DirectionsDestination extends DirectionsSource {

    DirectionsDestination(EditorKey placemarkKey, EditorKey map, PointF point) {
        super(placemarkKey, map, point);
    }

    public static DirectionsDestination forPlacemarkKey(EditorKey key) {
        return new DirectionsDestination(key, null, null);
    }

    public static DirectionsDestination forMapPoint(EditorKey map, PointF point) {
        return new DirectionsDestination(null, map, point);
    }
}
