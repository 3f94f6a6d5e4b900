package com.cyromex.attstadium.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cyromex.attstadium.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Lets the user save one parking spot, from the current location or a long press. The spot is kept
 * in private shared preferences.
 */
public class MyParkingSpotActivity extends BaseActivity implements View.OnClickListener,
        GoogleMap.OnMapLongClickListener, OnMapReadyCallback {

    private static final String SHARED_PREFS_MAP_MARKER = "ATT_MAP_MARKER_PREFS";
    private static final String PREFS_LAT = "PREFS_PARKING_LATITUDE";
    private static final String PREFS_LONG = "PREFS_PARKING_LONGITUDE";
    /**
     * Used both when centering on the stadium and when animating to a marker.
     */
    private static final float DEFAULT_MAP_ZOOM_LEVEL = 16f;

    private static final LatLng ATT_STADIUM_LAT_LNG = new LatLng(32.747074, -97.094906);
    private GoogleMap mMap;

    /**
     * Request code passed to the Play services error dialog.
     */
    public static final int REQUEST_SDK_ERROR = 5192;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Set our layout
        setContentView(R.layout.activity_parking_spot);
        setTitle(getString(R.string.my_parking_spot));

        // Verify we have Google Play services installed, so we can load the map
        int gmsResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Without Play services the map cannot load. Dismissing the error dialog closes the
        // activity, and the mark button is never wired.
        if (gmsResult != ConnectionResult.SUCCESS) {
            // Create our dialog and set its listener, then display the dialog
            Dialog result = GooglePlayServicesUtil.getErrorDialog(gmsResult, this, REQUEST_SDK_ERROR);
                result.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                result.show();
            
        } else {
            // Get the map's fragment by ID
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            findViewById(R.id.btn_mark_my_spot).setOnClickListener(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapLongClickListener(this);

        // Check to see if the user has marked a location before, if so, show it, if not center on the stadium
        LatLng loc = getSavedLocation();
        // A saved spot gets a marker and the camera moves to it. Otherwise the camera centers on
        // the stadium.
        if (loc != null) {
            addMarkerToMapAtLocation(loc);
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ATT_STADIUM_LAT_LNG, DEFAULT_MAP_ZOOM_LEVEL));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mark_my_spot:
                markUserCurrentLocation();
                break;
            default:
                break;
        }

    }

    private void addMarkerToMapAtLocation(LatLng loc) {
        mMap.addMarker(new MarkerOptions().position(loc).title(getString(R.string.my_parking_spot)));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, DEFAULT_MAP_ZOOM_LEVEL));
    }

    private void markUserCurrentLocation() {
        // Null until the map is ready and has a location fix. The user then gets a toast instead of a marker.
        Location loc = mMap != null ? mMap.getMyLocation() : null;
        if (loc != null) {
            confirmSettingLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
        } else {
            Toast.makeText(this, "Cannot find your location at this time.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void confirmSettingLocation(final LatLng location) {
        // First check to see if they have set this before, if so, make sure it what they want to do
        if (getSavedLocation() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.parking_alert_overwrite_title);
            builder.setMessage(R.string.parking_alert_overwrite_text);
            builder.setPositiveButton(R.string.parking_alert_overwrite_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            markLocation(location);
                        }
                    });
            builder.setNegativeButton(R.string.parking_alert_overwrite_cancel, null);
            builder.create().show();

        } else {
            markLocation(location);
        }
    }

    private void markLocation(LatLng location) {
        // Clearing first keeps at most one marker on the map.
        mMap.clear();

        // Add the marker to the map and save to the shared preferences
        addMarkerToMapAtLocation(location);
        saveLocation(location);
    }

    private void saveLocation(LatLng loc) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_MAP_MARKER, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // SharedPreferences has no double setter, so both coordinates are stored as strings.
        // Double.toString round-trips the exact value.
        edit.putString(PREFS_LAT, Double.valueOf(loc.latitude).toString());
        edit.putString(PREFS_LONG, Double.valueOf(loc.longitude).toString());
        // commit writes synchronously, so a later getSavedLocation sees the new spot.
        edit.commit();
    }

    /**
     * Fetches the saved location from the shared preferences
     * @return the location if one has been saved, otherwise null
     */
    private LatLng getSavedLocation() {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_MAP_MARKER, Context.MODE_PRIVATE);

        // Try to pick up what the user had marked before
        String latString = prefs.getString(PREFS_LAT, null);
        String lngString = prefs.getString(PREFS_LONG, null);
        LatLng loc = null;
        // Both coordinates must be present. If only one is stored, the method returns null.
        if (latString != null && lngString != null) {
            // Make sure we are legit and that the user was able to mark a location before
            double lat = Double.valueOf(latString);
            double lng = Double.valueOf(lngString);
            loc = new LatLng(lat, lng);
        }
        return loc;
    }

    @Override
    public void onMapLongClick(LatLng location) {
        confirmSettingLocation(location);
    }

}
