// Stand-in for the Meridian indoor location SDK's DirectionsResponse (not served by any registry).
package com.arubanetworks.meridian.maps.directions;

import java.util.List;

public class DirectionsResponse {
    private final List<Route> routes;

    DirectionsResponse(List<Route> routes) {
        this.routes = routes;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
