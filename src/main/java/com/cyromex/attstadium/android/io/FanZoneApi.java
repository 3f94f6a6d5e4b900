/*
 * Retrofit interface with one asynchronous GET whose response is parsed into a TourFeed.
 */
package com.cyromex.attstadium.android.io;

import com.cyromex.attstadium.android.io.api.models.TourFeed;

import retrofit.Callback;
import retrofit.http.GET;

public interface FanZoneApi {
  @GET("/applications/263")
	void getAppInfo(Callback<TourFeed> responseCallback);
}
