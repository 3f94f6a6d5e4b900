/*
 * Retrofit interface for the quiz service, where each method issues one HTTP request with its
 * arguments as query parameters and returns at once, handing the parsed JSON response to the
 * Callback passed last. getEvents fetches the active event, and checkParticipation and getTopUsers
 * are keyed by content id. submitIQ posts a score with every value in the query string rather than
 * in a body.
 */
package com.cyromex.attstadium.android.io;

import com.cyromex.attstadium.android.io.api.models.EventResponse;
import com.cyromex.attstadium.android.io.api.models.ParticipationResponse;
import com.cyromex.attstadium.android.io.api.models.SubmitIQResponse;
import com.cyromex.attstadium.android.io.api.models.TopUsersResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface CowboysIQApi {
	// events
	@GET("/get_active_event.json")
	void getEvents(Callback<EventResponse> responseCallback);

	// participation
	@GET("/checkParticipation.json")
	void checkParticipation(@Query("contentId") String contentId,
			@Query("userId") String userId,
			Callback<ParticipationResponse> responseCallback);

	// submit IQ
	@POST("/updateResults.json")
	void submitIQ(@Query("userId") int usderId,
			@Query("contentId") String contentId,
			@Query("questionTotal") int questionTotal,
			@Query("totalScore") int totalScore, @Query("time") long time,
			@Query("date") String date, @Query("phone") String phone,
			Callback<SubmitIQResponse> responseCallback);

	// top users
	@GET("/get_top_users.json")
	void getTopUsers(@Query("contentId") String contentId,
			Callback<TopUsersResponse> responseCallback);
}
