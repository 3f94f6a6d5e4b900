/*
 * Declares the stadium backend endpoints as a Retrofit interface. Each resource has a blocking
 * variant that returns the parsed model and an asynchronous variant that returns void and delivers
 * the model through a Callback. The caller picks the caching behaviour per request through a
 * Cache-Control header.
 */
package com.cyromex.attstadium.android.io;

import com.cyromex.attstadium.android.io.api.models.BlackoutList;
import com.cyromex.attstadium.android.io.api.models.EventsList;
import com.cyromex.attstadium.android.io.api.models.TourFeed;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface AttStadiumApi {

    /**
     * Allows a cached response for 900 seconds, which is 15 minutes.
     */
    public final static String MAX_AGE_15_MIN = "public, max-age=" + "900";
    /**
     * Asks for a cached response only, accepting one up to 2419200 seconds (28 days) stale; under
     * HTTP caching rules, nothing is fetched from the network.
     */
    public final static String FORCE_CACHE = "public, only-if-cached, max-stale=2419200";

    @GET("/events")
    EventsList getEvents();

    @GET("/events")
    void getEvents(@Header("Cache-Control") String cacheControl, Callback<EventsList> callback);

    @GET("/tours")
    TourFeed getTours();

    @GET("/tours")
    void getTours(@Header("Cache-Control") String cacheControl, Callback<TourFeed> callback);

    /**
     * The only blocking call that takes a Cache-Control header.
     */
    @GET("/blackout")
    BlackoutList getBlackoutDates(@Header("Cache-Control") String cacheControl);

    @GET("/blackout")
    void getBlackoutDates(@Header("Cache-Control") String cacheControl, Callback<BlackoutList> callback);

}
