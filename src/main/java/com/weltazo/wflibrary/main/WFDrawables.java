/*
 * Public static resource IDs for path, map, background and user icons; each starts at 0 until set
 * from outside this class.
 */
package com.weltazo.wflibrary.main;

import com.weltazo.wflibrary.api.Api;

@Api public class WFDrawables {
    @Api public static int pathEndIcon = 0;
    @Api public static int pathIndoorPortal = 0;
    @Api public static int pathOutdoorPortal = 0;
    @Api public static int userIcon = 0;
    @Api public static int eyeshotIcon = 0;
    @Api public static int pathWaypoint = 0;
    @Api public static int mapBackground = 0;
}
