// Stand-in for Google Maps' CameraUpdateFactory (not served by any registry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return newLatLngZoom(target, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, current.zoom + amount);
            }
        };
    }

    /** Centres the bounds and picks the largest zoom at which their wider side fits one 256 px tile. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
        // Padding and the map view's pixel size are ignored here, and latitude span is taken in
        // plain degrees; the real factory fits the bounds to the view, less padding, in Mercator.
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double lat = (bounds.southwest.latitude + bounds.northeast.latitude) / 2;
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360;
                }
                double span = Math.max(lngSpan, bounds.northeast.latitude - bounds.southwest.latitude);
                float zoom = span <= 0 ? GoogleMap.MAX_ZOOM : (float) Math.min(GoogleMap.MAX_ZOOM, Math.log(360 / span) / Math.log(2));
                return new CameraPosition(new LatLng(lat, bounds.southwest.longitude + lngSpan / 2), zoom);
            }
        };
    }
}
