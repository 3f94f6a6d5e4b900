// Part of the Google Maps stand-in (not served by any registry): something drawn on a map, kept in the
// map's list of shapes until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public abstract class Shape {
    private final List<Shape> owner;

    Shape(List<Shape> owner) {
        this.owner = owner;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }
}
