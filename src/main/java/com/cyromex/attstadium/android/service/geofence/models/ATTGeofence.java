/*
 * Models a circular geofence region that Gson can map to and from JSON, plus a fixed set of
 * predefined regions. Each instance holds an id, a center in degrees, a radius, an expiration and
 * a transition mask. toGeofence hands these values to the Play services Geofence.Builder to get a
 * Geofence object. The predefined regions all share the same expiration and transition constants
 * defined first in the class.
 */
package com.cyromex.attstadium.android.service.geofence.models;

import com.google.android.gms.location.Geofence;
import com.google.gson.annotations.SerializedName;

public class ATTGeofence {

    /**
     * A value of -1 equals Play services' Geofence.NEVER_EXPIRE, so every predefined region that
     * uses it stays registered until it is removed.
     */
    public static final long GEOFENCE_EXPIRATION_TIME = -1;

    /**
     * The transition constants are bit flags (ENTER is 1, EXIT is 2), so OR-ing them gives 3 and
     * alerts fire on both entry and exit. DWELL is not in the mask, so dwell alerts never fire.
     */
    public static final int GEOFENCE_TRANSITIONS = Geofence.GEOFENCE_TRANSITION_ENTER|Geofence.GEOFENCE_TRANSITION_EXIT;

    /**
     * Each predefined region has its own string id, from "1" to "21". toGeofence uses that id as
     * the request id, and Play services replaces an existing geofence that has the same request
     * id, so a new region needs an unused id. Radii are in meters, as setCircularRegion expects.
     */
    public static ATTGeofence ATTStadium = new ATTGeofence("1", 32.747074, -97.094906, 1000f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence NewportBeachGeofence = new ATTGeofence("2", 33.660012, -117.861581, 400f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence SanDiegoGeofence = new ATTGeofence("3", 33.0218296, -117.08265979999999, 100f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence MandaluyongGeofence = new ATTGeofence("4", 14.571641, 121.04991, 100f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence TiradPassGeofence = new ATTGeofence("5", 14.628559, 121.005781, 25.00f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence HomeInGeorgia = new ATTGeofence("6", 33.654109, -84.206813, 100f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence HomeInGeorgia2 = new ATTGeofence("7", 33.358492, -84.972779, 1000f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence CMUSV = new ATTGeofence("8", 37.411365, -122.058683, 250.0f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence Austin = new ATTGeofence("9", 30.359863, -97.742308, 100.0f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence HANCOCK_HOUSE = new ATTGeofence("10", 33.715265, -117.754655, 100.0f, GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence VINS_HOUS = new ATTGeofence("11", 40.533835,-74.421468,100.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence GlassEyeScreenworks = new ATTGeofence("12", 33.760983,-84.365739,100.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence ATTMobility = new ATTGeofence("13",47.668842,-122.122365,100.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence BarryThrew = new ATTGeofence("14",37.762841,-122.389446,400.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence AntonioHouse = new ATTGeofence("15",32.612160,-117.020315999,500.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence RonyHouse = new ATTGeofence("16",13.219688,-88.139207,100.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence Obscura = new ATTGeofence("17",37.762841,-122.389446,100.0f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);

    public static ATTGeofence ApplaudoOffice = new ATTGeofence("18",13.661618,-89.251746,200f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence CodyGeofence1 = new ATTGeofence("19",47.669070,-122.122349,200f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence CodyGeofence2 = new ATTGeofence("20",47.803617,-122.245610,200f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    public static ATTGeofence ChesterGeofence = new ATTGeofence("21",40.750132,-73.982233,200f,GEOFENCE_EXPIRATION_TIME,
    		GEOFENCE_TRANSITIONS);
    
    /**
     * With these keys Gson reads and writes the fields under their JSON names, for example
     * mExpirationDuration as "expiration_duration". Gson sets the final fields through reflection.
     */
    @SerializedName("id")
    private final String mId;

    @SerializedName("latitude")
    private final double mLatitude;

    @SerializedName("longitude")
    private final double mLongitude;

    @SerializedName("radius")
    private final float mRadius;

    /**
     * The duration is in milliseconds, because toGeofence passes it unchanged to
     * setExpirationDuration.
     */
    @SerializedName("expiration_duration")
    private long mExpirationDuration;

    @SerializedName("transition_type")
    private int mTransitionType;

    /**
     * The arguments are stored exactly as given, with no range checks. Latitude and longitude are
     * in degrees, the radius in meters and the expiration in milliseconds, and transition is a bit
     * mask like GEOFENCE_TRANSITIONS.
     */
    public ATTGeofence(String geofenceId, double latitude, double longitude, float radius,
                       long expiration, int transition) {
        mId = geofenceId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expiration;
        mTransitionType = transition;
    }

    public String getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public long getExpirationDuration() {
        return mExpirationDuration;
    }

    public int getTransitionType() {
        return mTransitionType;
    }

    /**
     * Creates a {@link com.google.android.gms.location.Geofence} object from
     * the current ATTGeofence object.
     *
     * @return A Geofence object
     */
    public Geofence toGeofence() {
        // build() throws IllegalArgumentException if the request id is null, so an instance
        // created with a null id cannot be converted.
        return new Geofence.Builder()
                .setRequestId(getId())
                .setTransitionTypes(mTransitionType)
                .setCircularRegion(getLatitude(), getLongitude(), getRadius())
                .setExpirationDuration(mExpirationDuration)
                .build();
    }
}
