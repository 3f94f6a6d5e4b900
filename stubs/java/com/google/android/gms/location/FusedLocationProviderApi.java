// Stand-in for Google Play services' FusedLocationProviderApi (not served by any registry).
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * The client need not be connected here; only its context is used.
     */
    public Location getLastLocation(GoogleApiClient client) {
        return FusedLocation.getLastLocation(client.getContext());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        FusedLocation.requestLocationUpdates(client.getContext(), request, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        FusedLocation.removeLocationUpdates(client.getContext(), listener);
    }
}
