// Stand-in for the Meridian indoor location SDK's Route (not served by any registry).
package com.arubanetworks.meridian.maps.directions;

import java.util.List;

public class Route {
    private final List<RouteStep> steps;
    private final double expectedTravelTime;

    Route(List<RouteStep> steps, double expectedTravelTime) {
        this.steps = steps;
        this.expectedTravelTime = expectedTravelTime;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public float getDistance() {
        float distance = 0;
        for (RouteStep step : steps) {
            distance += step.getDistance();
        }
        return distance;
    }

    /** Seconds. */
    public double getExpectedTravelTime() {
        return expectedTravelTime;
    }
}
