/*
 * Retrofit declarations that fetch tweet lists as JSON from fixed paths. Each is offered as a
 * blocking call that returns the list and as an asynchronous call that delivers it to a Callback.
 */
package com.cyromex.attstadium.android.io.api.twitter;

import com.cyromex.attstadium.android.io.api.twitter.models.Tweet;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface TwitterS3Api
{
    /**
     * max-stale is 28 days, 60*60*24*28 = 2419200 seconds. With only-if-cached, the response must
     * come from the HTTP cache.
     */
    static final String FORCE_CACHE = "public, only-if-cached, max-stale=" + (60 * 60 * 24 * 28);
    /**
     * 60*15 = 900 seconds.
     */
    static final String MAX_AGE_15_MIN = "public, max-age=" + (60 * 15);
    
    @GET("/tweets/attstadium.json")
    public List<Tweet> getAttStadiumTweets();

    @GET("/tweets/attstadium.json")
    public void getAttStadiumTweets(@Header("Cache-Control") String cacheControlHeader, Callback<List<Tweet>> cb);

    @GET("/tweets/DallasCowboyArt.json")
    public List<Tweet> getDallasCowboysArtTweets();

    @GET("/tweets/DallasCowboyArt.json")
    public void getDallasCowboysArtTweets(@Header("Cache-Control") String cacheControlHeader, Callback<List<Tweet>> cb);

    /**
     * Same path as getAttStadiumTweets, but with no Cache-Control parameter.
     */
    @GET("/tweets/attstadium.json")
    public List<Tweet> getTweets();
    
    @GET("/tweets/attstadium.json")
    public void getTweets(Callback<List<Tweet>> cb);
    
}
