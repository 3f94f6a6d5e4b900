package com.weltazo.dallas.utils;

import android.content.Context;

import com.weltazo.dallas.content.StadiumRoutePath;
import com.weltazo.wflibrary.directions.OutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorPoint;
import com.weltazo.wflibrary.directions.OutdoorSegment;
import com.weltazo.wflibrary.directions.Path;
import com.weltazo.wflibrary.directions.StaticPath;

import java.util.HashMap;
import java.util.List;

/**
 * Picks, for a parking lot, the predefined route whose origin is nearest the user, and joins the
 * user to it with one straight segment.
 */
public class DirectionToStadiumRouter {

	/**
	 * Keyed by lot id. Each list holds one route per entrance, as read from StadiumRouting.json.
	 */
	private final HashMap<String, List<StadiumRoutePath>> lots;

	public DirectionToStadiumRouter(final Context context) {
		lots = StadiumRoutingParser.parse(context);
	}

	/**
	 * Returns null when the lot is unknown or has no routes. Otherwise the path starts with a
	 * segment from (latitude, longitude) to the route's origin, followed by the route's own
	 * segments in order.
	 */
	public OutdoorPath getRoutePath(final String lotName, final double latitude, final double longitude) {
		OutdoorPath outdoorPath = null;
		final StadiumRoutePath routePath = getBestRoute(lotName, latitude, longitude);
		if (routePath != null) {
			outdoorPath = new OutdoorPath();

			// Add the extra path from current location to the beginning of predefined route
			final OutdoorPoint currentLocation = new OutdoorPoint(latitude, longitude);
			final OutdoorPoint originLocation = routePath.getOrigin();
			final OutdoorSegment extraPath = new OutdoorSegment(currentLocation, originLocation);
			outdoorPath.addSegment(extraPath);

			// Transfer the segments from route into path
			final List<OutdoorSegment> segments = routePath.getSegments();
			for (final OutdoorSegment segment : segments) {
				outdoorPath.addSegment(segment);
			}
		}

		return outdoorPath;
	}

	/**
	 * Gives a driving path. Segments A→B, B→C, C→D become start A, waypoints B and C, and end D.
	 * With no segments the path is returned unbuilt and the listener is never called.
	 */
	public static Path convertIntoPath(final Context context, final String name, final OutdoorPath routePath, final Path.PathBuildStatusListener listener) {
		final StaticPath path = new StaticPath(context, name);

		final List<OutdoorSegment> segments = routePath.getSegments();
		// Without this check, get(0) and get(count - 1) would throw on an empty list.
		if (!segments.isEmpty()) {
			// Use the starting point of segment #0 as the starting point of the path
			final OutdoorSegment firstSegment = segments.get(0);
			final OutdoorPoint startPoint = firstSegment.getStartPoint();
			path.setStartPoint(startPoint.getLatitude(), startPoint.getLongitude());

			// Use the starting point of segment #1-n as the waypoint of the path
			final int count = segments.size();
			for (int i = 1; i < count; i++) {
				final OutdoorSegment segment = segments.get(i);
				final OutdoorPoint point = segment.getStartPoint();
				path.addWaypoint(point.getLatitude(), point.getLongitude());
			}

			// Use the ending point of the last segment as the ending point of the path
			final OutdoorSegment lastSegment = segments.get(count - 1);
			final OutdoorPoint endPoint = lastSegment.getEndPoint();
			path.setEndPoint(endPoint.getLatitude(), endPoint.getLongitude());

			path.getOutdoorPath().setMode(OutdoorPath.OutdoorPathMode.DRIVING);

			path.build(listener);
		}
		return path;
	}

	private StadiumRoutePath getBestRoute(final String lotName, final double currentLat, final double currentLng) {
		if (!lots.containsKey(lotName)) {
			return null;
		}

		StadiumRoutePath bestRoute = null;
		final List<StadiumRoutePath> routes = lots.get(lotName);

		// Starting at MAX_VALUE lets the first route with a finite distance win.
		double shortestDistance = Double.MAX_VALUE;
		for (final StadiumRoutePath route : routes) {
			final OutdoorPoint origin = route.getOrigin();
			final double distance = getEuclideanDistance(currentLat, currentLng, origin.getLatitude(), origin.getLongitude());
			// Keep the route whose origin is closest
			if (distance < shortestDistance) {
				shortestDistance = distance;
				bestRoute = route;
			}
		}

		return bestRoute;
	}

	// Squared distance; sufficient for comparing routes
	private static double getEuclideanDistance(final double lat1, final double lng1, final double lat2, final double lng2) {
		// Degrees of latitude and longitude are weighted equally, so routes are ranked in plain
		// degree space, not metres.
		return (lat1 - lat2) * (lat1 - lat2) + (lng1 - lng2) * (lng1 - lng2);
	}
}
