// Stand-in for the Meridian indoor location SDK's PlacemarkMarker (not served by any registry).
package com.arubanetworks.meridian.maps;

import com.arubanetworks.meridian.editor.Placemark;

public class PlacemarkMarker extends Marker {
    private final Placemark placemark;

    public PlacemarkMarker(Placemark placemark) {
        super(placemark.getPoint().x, placemark.getPoint().y);
        this.placemark = placemark;
        setName(placemark.getName());
    }

    public Placemark getPlacemark() {
        return placemark;
    }
}
