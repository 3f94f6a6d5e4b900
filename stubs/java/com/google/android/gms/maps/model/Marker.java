// Stand-in for Google Maps' Marker (not served by any registry).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker extends Shape {
    private final String id;
    private LatLng position;

    public Marker(List<Shape> owner, String id, MarkerOptions options) {
        super(owner);
        this.id = id;
        this.position = options.position;
    }

    public String getId() {
        return id;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
