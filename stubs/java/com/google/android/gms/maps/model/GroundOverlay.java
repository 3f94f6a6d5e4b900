// Stand-in for Google Maps' GroundOverlay (not served by any registry).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Position and width are only stored, and nothing is drawn, unlike Google Maps.
 */
public final class GroundOverlay extends Shape {
    private LatLng position;
    private float width;

    public GroundOverlay(List<Shape> owner, GroundOverlayOptions options) {
        super(owner);
        position = options.position;
        width = options.width;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setDimensions(float width) {
        this.width = width;
    }
}
