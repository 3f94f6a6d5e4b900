// Part of the Google Play services location stand-in (not served by any registry): the fused provider is
// played by the platform LocationManager (GPS for high accuracy, else network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

final class FusedLocation {
    private static final Map<LocationListener, android.location.LocationListener> LISTENERS =
            new HashMap<LocationListener, android.location.LocationListener>();

    private FusedLocation() {
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static Location getLastLocation(Context context) {
        Location best = null;
        try {
            // Takes the newest fix among the enabled providers rather than a fused estimate.
            for (String provider : manager(context).getProviders(true)) {
                Location l = manager(context).getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    static synchronized void requestLocationUpdates(Context context, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(context, listener);
        android.location.LocationListener wrapper = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // Only the request's priority and interval are used, and callbacks run on the main
            // looper rather than on the caller's.
            manager(context).requestLocationUpdates(provider, request.interval, 0, wrapper, Looper.getMainLooper());
            LISTENERS.put(listener, wrapper);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: no updates, as on a device without location
        }
    }

    static synchronized void removeLocationUpdates(Context context, LocationListener listener) {
        android.location.LocationListener wrapper = LISTENERS.remove(listener);
        if (wrapper != null) {
            manager(context).removeUpdates(wrapper);
        }
    }
}
