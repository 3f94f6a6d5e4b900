// Stand-in for the Meridian indoor location SDK's DirectionsSource (not served by any registry): a
// placemark key, or a point on a map.
package com.arubanetworks.meridian.maps.directions;

import android.graphics.PointF;

import com.arubanetworks.meridian.editor.EditorKey;

public class DirectionsSource {
    final EditorKey placemarkKey;
    final EditorKey map;
    final PointF point;

    DirectionsSource(EditorKey placemarkKey, EditorKey map, PointF point) {
        this.placemarkKey = placemarkKey;
        this.map = map;
        this.point = point;
    }

    public static DirectionsSource forPlacemarkKey(EditorKey key) {
        return new DirectionsSource(key, null, null);
    }

    public static DirectionsSource forMapPoint(EditorKey map, PointF point) {
        return new DirectionsSource(null, map, point);
    }
}
