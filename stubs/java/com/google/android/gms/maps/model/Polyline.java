// Stand-in for Google Maps' Polyline (not served by any registry).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline extends Shape {
    private int color;

    public Polyline(List<Shape> owner, PolylineOptions options) {
        super(owner);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
