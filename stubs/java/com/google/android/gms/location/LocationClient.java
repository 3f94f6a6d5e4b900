// Stand-in for the old Google Play services LocationClient (not served by any registry); backed by the
// same platform LocationManager as the fused provider stand-in. Connecting always succeeds.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private boolean connected;
    private boolean connecting;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // failedListener is never stored or called.
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connecting && !connected) {
                    connecting = false;
                    connected = true;
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        // Works without a connection, where the library throws IllegalStateException until
        // onConnected.
        return FusedLocation.getLastLocation(context);
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        FusedLocation.requestLocationUpdates(context, request, listener);
    }

    public void removeLocationUpdates(LocationListener listener) {
        FusedLocation.removeLocationUpdates(context, listener);
    }
}
