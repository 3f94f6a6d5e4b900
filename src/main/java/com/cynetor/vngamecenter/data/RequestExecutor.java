/*
 * Issues authenticated GET requests for drive lists, single drives, plays, highlights and game
 * stats through the shared Volley queue, and hands each parsed result to a caller's callback. Each
 * load method builds a request type that parses the JSON body into a Game model, queues it, and
 * keeps it in a field until a response or error arrives. The matching did-load method then clears
 * that field and invokes the callback, passing null on any failure. While a drives, drive, plays
 * or highlights request is pending, further calls of that kind are ignored, whereas a stats call
 * cancels the pending stats request and starts a new one.
 */
package com.cynetor.vngamecenter.data;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cynetor.vncoredata.data.User;
import com.cynetor.vncoredata.data.http.OAuthJsonRequest;
import com.cynetor.vncoredata.data.http.Requests;
import com.cynetor.vngamecenter.data.Game.Drive;
import com.cynetor.vngamecenter.data.Game.Drives;
import com.cynetor.vngamecenter.data.Game.Plays;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class RequestExecutor {

	/**
	 * Created on the first getInstance call and then reused, so every caller shares the
	 * pending-request fields below and at most one request of each kind is in flight.
	 */
	private static RequestExecutor instance = null;
	
	/**
	 * Each field holds the request of its kind currently in flight, or null when none is; a
	 * non-null value makes the matching load call do nothing, except for stats.
	 */
	private DrivesRequest drivesRequest;
	private DriveRequest driveRequest;
	private PlaysRequest playsRequest;
	private StatsRequest statsRequest;
	private PlaysRequest highlightsRequest;
	
	protected RequestExecutor() {
		// Exists only to thwart instantiation.
	}
	
	public static RequestExecutor getInstance() {
		if (instance == null) instance = new RequestExecutor();
		return instance;
	}
	
	/**
	 * If a drives request is already pending, this call does nothing and its callback is never
	 * invoked, so only the first caller's callback receives the result. Success and error both go
	 * to didLoadDrives, the error path with null.
	 */
	public void loadDrives(String drivesUrl, final GameCenterCallback<Game.Drives> callback) {
		if (drivesRequest == null) {
			drivesRequest = new DrivesRequest(
					drivesUrl, 
					new Listener<Game.Drives>() {
				@Override
				public void onResponse(Drives response) {
					didLoadDrives(response, callback);							
				}					
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					didLoadDrives(null, callback);					
				}
			});
			Requests.getInstance().getQueue().add(drivesRequest);
		}
	}
	
	private void didLoadDrives(Drives drives, GameCenterCallback<Drives> callback) {
		// Cleared before the callback runs so that the callback can start a fresh loadDrives
		// without it being ignored.
		drivesRequest = null;
		callback.onResult(drives);
	}
	
	/**
	 * Same pattern as loadDrives: only one drive request pending at a time, and null is delivered
	 * on error.
	 */
	public void loadDrive(String driveUrl, final GameCenterCallback<Game.Drive> callback) {
		if (driveRequest == null) {
			driveRequest = new DriveRequest(
					driveUrl, 
					new Listener<Game.Drive>() {
				@Override
				public void onResponse(Drive response) {
					didLoadDrive(response, callback);							
				}					
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					didLoadDrive(null, callback);					
				}
			});
			Requests.getInstance().getQueue().add(driveRequest);
		}
	}
	
	private void didLoadDrive(Drive drive, GameCenterCallback<Drive> callback) {
		driveRequest = null;
		callback.onResult(drive);
	}

	/**
	 * Same pattern again for plays; a second call while one is pending is dropped without a
	 * callback.
	 */
	public void loadPlays(String url, final GameCenterCallback<Game.Plays> callback) {
		if (playsRequest == null) {
			playsRequest = new PlaysRequest(
					url, 
					new Listener<Game.Plays>() {
				@Override
				public void onResponse(Plays response) {
					didLoadPlays(response, callback);							
				}					
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					didLoadPlays(null, callback);					
				}
			});
			Requests.getInstance().getQueue().add(playsRequest);
		}
	}
	
	private void didLoadPlays(Plays plays, GameCenterCallback<Plays> callback) {
		playsRequest = null;
		callback.onResult(plays);
	}
	
	public void loadStats(final StatsCallback callback) {
		// Always assume a new request wants to be run, so cancel any current one
		if (statsRequest != null) statsRequest.cancel();
		// No error listener is passed; StatsRequest.deliverError turns any failure into a null
		// response, which reaches didLoadStats and then onUpdate(null).
		statsRequest = new StatsRequest(new Response.Listener<GameStats>() {
			@Override
			public void onResponse(GameStats response) {
				didLoadStats(response, callback);
			}
		});
		Requests.getInstance().getQueue().add(statsRequest);
	}
	
	private void didLoadStats(GameStats response, StatsCallback callback) {
		statsRequest = null;
		callback.onUpdate(response);
	}

	/**
	 * Uses the same PlaysRequest and Plays model as loadPlays but has its own pending field, so a
	 * plays load and a highlights load can run side by side.
	 */
	public void loadHighlights(String url, final GameCenterCallback<Game.Plays> callback) {
		if (highlightsRequest == null) {
			highlightsRequest = new PlaysRequest(
					url, 
					new Listener<Game.Plays>() {
				@Override
				public void onResponse(Plays response) {
					didLoadHighlights(response, callback);							
				}					
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					didLoadHighlights(null, callback);					
				}
			});
			Requests.getInstance().getQueue().add(highlightsRequest);
		}
	}
	
	private void didLoadHighlights(Plays plays, GameCenterCallback<Plays> callback) {
		highlightsRequest = null;
		callback.onResult(plays);
	}

	
	/** Drives Requests */
	
	public static class DrivesRequest extends OAuthJsonRequest<Game.Drives>
	{		
		public DrivesRequest(String drivesUrl, 
				Listener<Drives> listener, ErrorListener errorListener) {
			// The request has no body and is given the app-level auth provider from User.
			super(Method.GET, drivesUrl, null, User.getInstance().getAppAuthProvider(), listener, errorListener);
		}
		
		/**
		 * Runs on a Volley worker thread: builds Drives from the response JSON and attaches cache
		 * headers parsed from the response; an encoding or JSON failure becomes a ParseError,
		 * which Volley hands to the error listener.
		 */
		@Override
		protected Response<Drives> parseNetworkResponse(NetworkResponse response) 
		{
			Response<Drives> result;
			try 
			{
				result = Response.success(new Drives(parseResponseJsonObject(response)), 
						HttpHeaderParser.parseCacheHeaders(response));
			} 
			catch (UnsupportedEncodingException e) 
			{
				result = Response.error(new ParseError(e));
			} 
			catch (JSONException je) 
			{
				result = Response.error(new ParseError(je));
			}
			return result;
		}		
	}

	
	/** Drive Requests */

	public static class DriveRequest extends OAuthJsonRequest<Game.Drive>
	{		
		public DriveRequest(String driveUrl, 
				Listener<Drive> listener, ErrorListener errorListener) {
			super(Method.GET, driveUrl, null, User.getInstance().getAppAuthProvider(), listener, errorListener);
		}
		
		/**
		 * Same parsing as DrivesRequest, but builds a single Drive.
		 */
		@Override
		protected Response<Drive> parseNetworkResponse(NetworkResponse response) 
		{
			Response<Drive> result;
			try 
			{
				result = Response.success(new Drive(parseResponseJsonObject(response)), 
						HttpHeaderParser.parseCacheHeaders(response));
			} 
			catch (UnsupportedEncodingException e) 
			{
				result = Response.error(new ParseError(e));
			} 
			catch (JSONException je) 
			{
				result = Response.error(new ParseError(je));
			}
			return result;
		}		
	}
	
	/** Plays Requests */
	
	public static class PlaysRequest extends OAuthJsonRequest<Game.Plays>
	{		
		public PlaysRequest(String url, 
				Listener<Plays> listener, ErrorListener errorListener) {
			super(Method.GET, url, null, User.getInstance().getAppAuthProvider(), listener, errorListener);
		}
		
		/**
		 * Same parsing again, building Plays; both loadPlays and loadHighlights rely on it.
		 */
		@Override
		protected Response<Plays> parseNetworkResponse(NetworkResponse response) 
		{
			Response<Plays> result;
			try 
			{
				result = Response.success(new Plays(parseResponseJsonObject(response)), 
						HttpHeaderParser.parseCacheHeaders(response));
			} 
			catch (UnsupportedEncodingException e) 
			{
				result = Response.error(new ParseError(e));
			} 
			catch (JSONException je) 
			{
				result = Response.error(new ParseError(je));
			}
			return result;
		}		
	}

	
	/** Stats Requests */

	public static class StatsRequest extends OAuthJsonRequest<GameStats>
	{		
		public StatsRequest(Listener<GameStats> listener) {
			// The URL comes from GameStats.getUrl() rather than the caller, and the error listener
			// is null.
			super(Method.GET, GameStats.getUrl(), null, User.getInstance().getAppAuthProvider(), listener, null);
		}
		
		@Override
		protected Response<GameStats> parseNetworkResponse(NetworkResponse response) {
			Response<GameStats> result;
			try {
				result = Response.success(new GameStats(parseResponseJsonObject(response)), 
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				result = Response.error(new ParseError(e));
			} catch (JSONException je) {
				result = Response.error(new ParseError(je));
			}
			return result;
		}
		
		/**
		 * Delivers a null GameStats through the success listener instead of reporting an error, so
		 * the stats callback learns of failures through a null value.
		 */
		@Override
		public void deliverError(VolleyError error) {
			deliverResponse(null);
		}
	}
	
	/**
	 * A concrete class with an empty onUpdate, so callers override only that; onUpdate receives
	 * null when the stats request fails.
	 */
	public static class StatsCallback {
		public void onUpdate(GameStats response) {}
	}
}
