/*
 * Reads the parking lot JSON asset and turns each lot entry into a map overlay item. parse reads
 * the whole file into a string and closes the stream, then walks the keys of the first array
 * element and hands each lot object to parseLot. parseLot builds the overlay from the lot's
 * coordinates, its image resource and its id.
 */
package com.weltazo.dallas.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.weltazo.dallas.content.ParkingOverlayItem;
import com.weltazo.wflibrary.common.StreamHelper;
import com.weltazo.wflibrary.utilities.ResourseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads lot markers from assets-weltazo/ParkingLotLocations.json. The first array element maps lot
 * ids to objects with latitude, longitude and image.
 */
public class ParkingLotsParser {

    private static final String LOG_TAG = ParkingLotsParser.class.getSimpleName();
    private static final boolean DEBUG_LOGS = true;

    private static final String ASSET_NAME = "ParkingLotLocations.json";

    private ParkingLotsParser() {
    }

    /**
     * Returns null when the asset cannot be opened or read. On a JSON error the overlays built
     * before the failure are returned, so the list can be partial. The order of lots follows the
     * iterator from keys().
     */
    public static List<ParkingOverlayItem> parse(final Context context) {
        InputStream is = null;
        String json = null;
        // Read all contents of the file
        try {
            is = context.getAssets().open("assets-weltazo/" + ASSET_NAME);
            json = StreamHelper.readString(is);
        } catch (final IOException e) {
            Log.e(LOG_TAG, "Failed to read " + ASSET_NAME, e);
        } finally {
            // Runs whether or not the read succeeded; if open threw, is is still null and
            // closeStream is passed null.
            StreamHelper.closeStream(is);
        }

        if (json == null) {
            return null;
        }

        final List<ParkingOverlayItem> overlays = new ArrayList<>();

        try {
            final JSONArray venueObjArray = new JSONArray(json);
            // Only the first element is read, and any later elements are ignored. An empty array
            // throws here and the method returns an empty list.
            final JSONObject venueObj = venueObjArray.getJSONObject(0);
            final Iterator<?> lotIds = venueObj.keys();
            while (lotIds.hasNext()) {
                final String lotId = (String) lotIds.next();
                final JSONObject lotObj = venueObj.getJSONObject(lotId);

                final ParkingOverlayItem overlay = parseLot(context, lotId, lotObj);
                overlays.add(overlay);
            }
        } catch (final JSONException e) {
            Log.e(LOG_TAG, "Failed to parse " + ASSET_NAME, e);
        }

        return overlays;
    }

    /**
     * Throws JSONException if latitude, longitude or image is missing or if a coordinate is not
     * numeric. The image string is turned into a drawable id by ResourseUtils.getDrawableId, and
     * the lot id is passed as both the second and third overlay arguments.
     */
    public static ParkingOverlayItem parseLot(final Context context, final String lotId, final JSONObject lotObj) throws JSONException {
        final double latitude = lotObj.getDouble("latitude");
        final double longitude = lotObj.getDouble("longitude");

        final int imageRes;
        final String image = lotObj.getString("image");
		imageRes = ResourseUtils.getDrawableId(context, image);


        final LatLng position = new LatLng(latitude, longitude);
        final ParkingOverlayItem overlay = new ParkingOverlayItem(position, lotId, lotId, imageRes);
        return overlay;
    }
}
