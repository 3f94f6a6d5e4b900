// Stand-in for Google Maps' Polygon (not served by any registry).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon extends Shape {

    public Polygon(List<Shape> owner, PolygonOptions options) {
        super(owner);
    }
}
