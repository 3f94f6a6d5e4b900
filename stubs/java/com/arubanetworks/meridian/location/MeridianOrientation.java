// Stand-in for the Meridian indoor location SDK's MeridianOrientation (not served by any registry); the
// callers only pass it through.
package com.arubanetworks.meridian.location;

public class MeridianOrientation {
}
