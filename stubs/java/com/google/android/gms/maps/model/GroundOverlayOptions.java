// Stand-in for Google Maps' GroundOverlayOptions (not served by any registry).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    LatLng position;
    float width;

    public GroundOverlayOptions position(LatLng position, float width) {
        this.position = position;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        // Ignored; the real options require an image.
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        return this;
    }
}
