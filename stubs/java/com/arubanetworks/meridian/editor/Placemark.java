// Stand-in for the Meridian indoor location SDK's Placemark (not served by any registry): a named point
// of a given type on a map; its key's parent is the map key.
package com.arubanetworks.meridian.editor;

import android.graphics.PointF;

public class Placemark {
    private final EditorKey key;
    private final String name;
    private final String type;
    private final PointF point;

    public Placemark(EditorKey key, String name, String type, PointF point) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.point = point;
    }

    public EditorKey getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public PointF getPoint() {
        return point;
    }
}
