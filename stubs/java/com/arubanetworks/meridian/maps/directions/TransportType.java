// Stand-in for the Meridian indoor location SDK's TransportType (not served by any registry).
package com.arubanetworks.meridian.maps.directions;

public enum TransportType { WALKING, ACCESSIBLE }
