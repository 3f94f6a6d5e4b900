/*
 * Reads the stadium routing JSON asset into a map from lot id to that lot's routes, one route for
 * each entrance key. Each route is a chain of straight outdoor segments: origin to the first
 * waypoint, each waypoint to the next, and the last waypoint (or the origin, if there are none) to
 * the destination. A route with n waypoints therefore has n+1 segments. parse handles the file and
 * the lot loop, parseLot handles entrances, parseRoute links the points, and parsePoint reads the
 * coordinates.
 */
package com.weltazo.dallas.utils;

import android.content.Context;

import com.weltazo.dallas.content.StadiumRoutePath;
import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.directions.OutdoorPoint;
import com.weltazo.wflibrary.directions.OutdoorSegment;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads assets-weltazo/StadiumRouting.json. The first array element maps lot ids to objects keyed
 * by entrance id, each with "Origin", an optional "Waypoints" array and "Destination", all given
 * as "lat,lng" strings.
 */
public class StadiumRoutingParser {

	private static final String LOG_TAG = ParkingLotsParser.class.getSimpleName();
	private static final boolean DEBUG_LOGS = false;

	private static final String ASSET_NAME = "StadiumRouting.json";

	private StadiumRoutingParser() {
	}

	/**
	 * Returns null, without logging, when the asset cannot be opened or read. A JSON error stops
	 * the loop and returns the lots finished so far; the lot being parsed when it failed is left
	 * out, because put runs only after parseLot returns.
	 */
	public static HashMap<String, List<StadiumRoutePath>> parse(final Context context) {
		InputStream is = null;
		String json = null;
		// Read all contents of the file
		try {
			is = context.getAssets().open("assets-weltazo/" + ASSET_NAME);
			json = StreamHelper.readString(is);
		} catch (final IOException e) {
			// Ignored; a null result is returned below
		} finally {
			StreamHelper.closeStream(is);
		}

		if (json == null) {
			return null;
		}

		final HashMap<String, List<StadiumRoutePath>> parkingLots = new HashMap<>();
		try {
			final JSONArray venueObjArray = new JSONArray(json);
			// Only the first array element is used; an empty array throws here and yields an empty
			// map.
			final JSONObject venueObj = venueObjArray.getJSONObject(0);
			final Iterator<?> lotIds = venueObj.keys();
			while (lotIds.hasNext()) {
				final String lotId = (String) lotIds.next();
				final JSONObject lotObj = venueObj.getJSONObject(lotId);

				final List<StadiumRoutePath> routePaths = parseLot(lotObj);

				parkingLots.put(lotId, routePaths);
			}
		} catch (final JSONException e) {
			// Ignored; the lots parsed so far are returned
		}

		return parkingLots;
	}

	/**
	 * Each key of the lot object is treated as an entrance id and must map to an object, or
	 * JSONException aborts the lot. The order of routes follows the iterator from keys().
	 */
	private static List<StadiumRoutePath> parseLot(final JSONObject lotObj) throws JSONException {
		final List<StadiumRoutePath> routePaths = new LinkedList<>();

		final Iterator<?> lotKeys = lotObj.keys();
		while (lotKeys.hasNext()) {
			final String entranceId = (String) lotKeys.next();
			final JSONObject routePathObj = lotObj.getJSONObject(entranceId);

			final StadiumRoutePath routePath = parseRoute(entranceId, routePathObj);

			routePaths.add(routePath);
		}

		return routePaths;
	}

	private static StadiumRoutePath parseRoute(final String entranceId, final JSONObject routePathObj) throws JSONException {
		final StadiumRoutePath routePath = new StadiumRoutePath(entranceId);

		// Origin -> First Waypoint or Destination
		final String originName = routePathObj.getString("Origin");
		OutdoorPoint startPoint = parsePoint(originName);

		// optJSONArray gives null when Waypoints is missing or not an array, which leaves a single
		// origin-to-destination segment.
		final JSONArray waypoints = routePathObj.optJSONArray("Waypoints");
		if (waypoints != null) {
			final int pointCount = waypoints.length();
			for (int i = 0; i < pointCount; ++i) {
				final String endPointName = waypoints.getString(i);
				final OutdoorPoint endPoint = parsePoint(endPointName);
				// For example, Origin A with Waypoints [B, C] and Destination D gives the segments
				// A-B and B-C here, and C-D after the loop.
				final OutdoorSegment segment = new OutdoorSegment(startPoint, endPoint);
				routePath.addSegment(segment);

				// Use the end point as the start point for the next segment
				startPoint = endPoint;
			}
		}

		// Last Waypoint or Origin -> Destination
		final String destinationName = routePathObj.getString("Destination");
		final OutdoorPoint endPoint = parsePoint(destinationName);
		final OutdoorSegment segment = new OutdoorSegment(startPoint, endPoint);
		routePath.addSegment(segment);

		return routePath;
	}

	/**
	 * Splits on the comma and trims both parts, so " 1.5, -2.25 " gives 1.5 and -2.25. Text
	 * without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
	 * NumberFormatException; neither is a JSONException, so parse's catch does not handle them.
	 */
	private static OutdoorPoint parsePoint(final String name) {
		final String[] latlng = name.split(",");
		final double latitude = Double.parseDouble(latlng[0].trim());
		final double longitude = Double.parseDouble(latlng[1].trim());
		return new OutdoorPoint(latitude, longitude);
	}

}
