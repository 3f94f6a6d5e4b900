/*
 * Process-wide static configuration for the library: server base URLs, the IDs of the current
 * venue, building and map, and the user's map state. The server URLs default to the production
 * strings built from host prefixes. configureDebuggable replaces all five server URLs with string
 * resources and sets the debuggable flag. The locator and directions URLs stay null until
 * configureDebuggable runs. The venue, building and map IDs start at -1, and InitializerTask
 * writes them after its initialization request.
 */
package com.weltazo.wflibrary.main;

import android.content.Context;

import com.cyromex.attstadium.android.R;
import com.weltazo.wflibrary.api.Api;
import com.weltazo.wflibrary.map.MapState;

@Api
public class Globals {
    public static final boolean DEBUG_SHOW_LOGS = false;

    private static final String S3 = "http://s3.amazonaws.com/";
    private static final String EC2 = "http://app-server.example/";

    /**
     * Each URL is a host prefix followed by a path, so every result ends with '/'.
     */
    private static final String PRODUCTION_SERVER = EC2 + "api/";
    private static final String PRODUCTION_TILE_SERVER = S3 + "sample-tiles/w_map_tiles/";
    private static final String PRODUCTION_CONTENT_SERVER = S3 + "sample-content/";

    private static final String DEVELOPMENT_SERVER = EC2 + "api/";
    private static final String DEVELOPMENT_TILER_SERVER = S3 + "sample-dev/map_tiles/";
    private static final String DEVELOPMENT_CONTENT_SERVER = S3 + "sample-dev/";

    /**
     * Mutable runtime settings that start as production values; configureDebuggable is the only
     * code here that changes them.
     */
    private static boolean DEBUGGABLE = false;
    private static String SERVER = PRODUCTION_SERVER;
    private static String TILE_SERVER = PRODUCTION_TILE_SERVER;
    private static String CONTENT_SERVER = PRODUCTION_CONTENT_SERVER;
    /**
     * Null until configureDebuggable runs, so their getters return null before then.
     */
    private static String LOCATOR_SERVER;
    private static String DIRECTIONS_SERVER;

    @Api public static final String WELTAZO_ASSETS = "assets-weltazo/";
    /**
     * -1 marks an unknown ID; InitializerTask reads these back when it skips its initialization
     * request, so they must already be set in that case.
     */
    @Api public static long VENUE_ID = -1;
    public static long BUILDING_ID = -1;

    /**
     * Relative path segments, each ending with '/'.
     */
    public static final String IMAGE_EXTENSION = "image/";
    public static final String AUDIO_EXTENSION = "audio/";
    public static final String VIDEO_EXTENSION = "video/";
    public static final String FACILITY_EXTENSION = "content/facility/";
    public static final String COUPON_EXTENSION = "index.php/webview/coupons/";

    public static long MAP_ID = -1;

    @Api public static MapState userState = MapState.INVALID;
    @Api public static double DALLAS_STADIUM_LATITUDE = 32.74965050493137;
    @Api public static double DALLAS_STADIUM_LONGITUDE = -97.09310567724611;

    public static boolean getDebuggable() {
        return DEBUGGABLE;
    }

    public static String getServer() {
        return SERVER;
    }

    public static String getTileServer() {
        return TILE_SERVER;
    }

    public static String getContentServer() {
        return CONTENT_SERVER;
    }

    public static String getLocatorServer() {
        return LOCATOR_SERVER;
    }

    public static String getDirectionsServer() {
        return DIRECTIONS_SERVER;
    }

    /**
     * Package-private; it overwrites every server URL at once, and Context.getString throws
     * Resources.NotFoundException if a resource is missing.
     */
    static final void configureDebuggable(Context context){
        DEBUGGABLE = true;
        SERVER = context.getString(R.string.weltazo_api_url);
        TILE_SERVER = context.getString(R.string.weltazo_tile_url);
        CONTENT_SERVER = context.getString(R.string.weltazo_content_url);
        LOCATOR_SERVER = context.getString(R.string.weltazo_locator_url);
        DIRECTIONS_SERVER = context.getString(R.string.weltazo_directions_url);
    }
}
