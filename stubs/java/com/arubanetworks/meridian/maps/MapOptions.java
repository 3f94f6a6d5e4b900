// Stand-in for the Meridian indoor location SDK's MapOptions (not served by any registry).
package com.arubanetworks.meridian.maps;

public class MapOptions {
    public boolean HIDE_LEVELS_CONTROL;
    public boolean HIDE_STEP_LABEL;
    public boolean HIDE_MAP_LABEL;
    public boolean HIDE_ACCESSIBILITY_BUTTON;
    public boolean HIDE_LOCATION_BUTTON;
    public boolean HIDE_OVERVIEW_BUTTON;
}
