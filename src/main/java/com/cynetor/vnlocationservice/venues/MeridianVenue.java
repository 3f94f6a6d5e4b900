/*
 * Decides whether the device is inside this venue by trying, in order, the indoor Meridian
 * position against the venue's map polygons, then the GPS fix, then the device IP address. Each
 * successful check records a reason string on the Venues singleton. The indoor check uses even-odd
 * ray casting on map coordinates. Polygons are matched to the current map by id.
 */
package com.cynetor.vnlocationservice.venues;

import android.graphics.PointF;
import android.location.Location;

import com.arubanetworks.meridian.location.MeridianLocation;
import com.cynetor.vnlocationservice.CoreLocationManager;
import com.cynetor.vnlocationservice.IPAddresses;
import com.cynetor.vnlocationservice.Meridian;

import java.util.List;

import org.json.JSONObject;

public class MeridianVenue extends Venue {

    public MeridianVenue(JSONObject data) {
        super(data);
    }

    @Override
    public boolean isInVenueZone() {
        // result starts true and is set false only on the paths where every attempted check fails.
        boolean result = true;

        // The indoor check runs only when the determiners contain "meridian_map_ids", and the GPS
        // check only when they contain "gps". The IP check always runs as the last resort.
        java.util.List<String> locationDeterminers = getLocationDeterminers();


        // check if indoor location nearby
        boolean meridianEnabled = locationDeterminers.contains("meridian_map_ids");
        MeridianLocation location = Meridian.getInstance().getLocation();
        // Without an indoor position, or with the indoor check disabled, control goes straight to
        // the GPS branch.
        if (meridianEnabled && location != null) {
            if (isInVenueZone(location)){
                Venues.getInstance().setReasonInsideVenueDetected("GPS");
            }else {
                // if not then check if gps location nearby
                boolean gpsEnabled = locationDeterminers.contains("gps");
                // This is reached only when an indoor position exists but lies in none of the
                // venue polygons.
                android.location.Location gpsLocation = CoreLocationManager.getInstance().getLocation();
                if (gpsEnabled && gpsLocation != null) {
                    if (isInVenueZone(gpsLocation.getLatitude(), gpsLocation.getLongitude())) {
                        Venues.getInstance().setReasonInsideVenueDetected("GPS");
                    } else{
                        // last check is by ip
                        String ipAddress = IPAddresses.getInstance().getIpAddress();
                        // A null IP address counts as a failed check, so result becomes false.
                        if (ipAddress != null && isInVenueZone(ipAddress)) {
                            Venues.getInstance().setReasonInsideVenueDetected("WIFI_IP");
                        }else {
                            result = false;
                        }
                    }
                } else {
                    // last check is by ip
                    String ipAddress = IPAddresses.getInstance().getIpAddress();
                    if (ipAddress != null && isInVenueZone(ipAddress)) {
                        Venues.getInstance().setReasonInsideVenueDetected("WIFI_IP");
                    }else {
                        result = false;
                    }
                }
            }
        } else {
            // check if gps location nearby
            boolean gpsEnabled = locationDeterminers.contains("gps");
            // Same GPS then IP fallback as the indoor branch, used when no indoor check could run.
            Location gpsLocation = CoreLocationManager.getInstance().getLocation();
            if (gpsEnabled && gpsLocation != null) {
                if (isInVenueZone(gpsLocation.getLatitude(), gpsLocation.getLongitude())) {
                    Venues.getInstance().setReasonInsideVenueDetected("GPS");
                } else{
                    // last check is by ip
                    String ipAddress = IPAddresses.getInstance().getIpAddress();
                    if (ipAddress != null && isInVenueZone(ipAddress)) {
                        Venues.getInstance().setReasonInsideVenueDetected("WIFI_IP");
                    }else {
                        result = false;
                    }
                }
            } else {
                // last check is by ip
                String ipAddress = IPAddresses.getInstance().getIpAddress();
                if (ipAddress != null && isInVenueZone(ipAddress)) {
                    Venues.getInstance().setReasonInsideVenueDetected("WIFI_IP");
                }else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Stops at the first polygon containing the location. A null or empty polygon list, or a null
     * location, yields false.
     */
    private boolean isInVenueZone(MeridianLocation location) {
        boolean result = false;
        java.util.List<PolygonLocation> arMaps = getMeridianMapsLocation();
        if (arMaps != null && arMaps.size() != 0 && null != location) {
            for (PolygonLocation polyLoc: arMaps) {
                boolean isInPolygonZone = isInPolygonZone(polyLoc, location);
                if (isInPolygonZone == true) {
                    result = true;
                    break;
                }
            }
        }
        return  result;
    }

    /**
     * A polygon with a different map id, compared ignoring case, never matches. For the matching
     * map, every edge that crosses the horizontal line y = testy left of testx toggles result, so
     * an odd number of crossings means inside. With a square (0,0),(10,0),(10,10),(0,10) and the
     * point (5,5), only the closing edge (0,10)-(0,0) crosses at x=0, which is less than 5, so
     * result ends true.
     */
    private boolean isInPolygonZone(PolygonLocation polyLoc, MeridianLocation location) {
        boolean result = false;

        if (null != polyLoc && null != polyLoc.mapId && null != polyLoc.points) {
            if(0==location.getMap().getId().compareToIgnoreCase(polyLoc.mapId) ) {
                PointF point = new PointF();
                PointF currentPoint = new PointF();
                PointF lastPoint = new PointF();
                float testx = location.getPoint().x;
                float testy = location.getPoint().y;
                // The first vertex is saved in point so that the closing edge can be tested after
                // the loop.
                boolean first = true;
                int count = polyLoc.points.size();
                for (int n = 0; n < count; n++) {
                    Point pt = polyLoc.points.get(n);
                    currentPoint.x = (float) pt.x;
                    currentPoint.y = (float) pt.y;
                    if (first) {
                        first = false; lastPoint.x = currentPoint.x; lastPoint.y = currentPoint.y;
                        point.x = lastPoint.x;
                        point.y = lastPoint.y;
                    }
                    else {
                        float ax = currentPoint.x, ay = currentPoint.y;
                        float bx = lastPoint.x, by = lastPoint.y;
                        // toggle when this edge crosses the horizontal ray left of the test point
                        if (((ay < testy && by >= testy) || (by < testy && ay >= testy))
                                && ((ax <= testx) || (bx <= testx))) {
                            // The crossing test requires ay and by to lie on opposite sides of
                            // testy, so by - ay is never zero here.
                            float xTri1 = ax + (testy - ay) / (by - ay) * (bx - ax);
                            if (xTri1 < testx) {
                                result = !result;
                            }
                        }
                        lastPoint.x = currentPoint.x; lastPoint.y = currentPoint.y;
                    }
                }
                // close the polygon with the edge from the last point back to the first
                currentPoint.x = point.x; currentPoint.y = point.y;
                float ax = currentPoint.x, ay = currentPoint.y;
                float bx = lastPoint.x, by = lastPoint.y;
                if (((ay < testy && by >= testy) || (by < testy && ay >= testy))
                        && ((ax <= testx) || (bx <= testx))) {
                    float xTri1 = ax + (testy - ay) / (by - ay) * (bx - ax);
                    if (xTri1 < testx) {
                        result = !result;
                    }
                }
            }
        }

        return result;
    }

}
