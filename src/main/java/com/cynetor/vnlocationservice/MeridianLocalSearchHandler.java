/*
 * Runs Meridian local searches for a list of POI ids and hands the results to a caller-supplied
 * callback. loadLocalSearchItems stores the callback on the shared singleton, resolves a search
 * origin (live location, then the seat position, then the saved location), splits the ids into
 * batched "id:X OR id:Y" queries, and starts one LocalSearch per batch with this object as the
 * listener. Every completed or failed search calls the stored callback, so a caller gets one
 * callback per batch, and a later load call redirects any searches still running to the new
 * callback.
 */
package com.cynetor.vnlocationservice;

import com.arubanetworks.meridian.editor.EditorKey;
import com.arubanetworks.meridian.editor.Placemark;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.maps.directions.TransportType;
import com.arubanetworks.meridian.search.LocalSearch;
import com.arubanetworks.meridian.search.LocalSearchResponse;
import com.arubanetworks.meridian.search.LocalSearchResult;
import com.cynetor.vnlocationservice.stadium.POI;
import com.cynetor.vnlocationservice.stadium.Seat;
import com.cynetor.vnlocationservice.stadium.Stadium;

import java.util.ArrayList;
import java.util.List;

public class MeridianLocalSearchHandler implements LocalSearch.LocalSearchListener {
    /**
     * Batch size for one query; for example 120 ids yield batches of 55, 55 and 10, so three
     * searches start.
     */
    private static final int MERIDIAN_ITEMS_FOR_REQUEST = 55;

    /**
     * Shared handler, created lazily on the first getInstance call and kept for the process
     * lifetime.
     */
    private static MeridianLocalSearchHandler instance;
    /**
     * Replaced on every load call and read by both listener methods, so a load call must come
     * before any search event reaches this handler.
     */
    private LocalSearchCallback callback;

    static {
        instance = null;
    }

    public static MeridianLocalSearchHandler getInstance() {
        if (instance == null) {
            instance = new MeridianLocalSearchHandler();
        }
        return instance;
    }

    public void loadLocalSearchItems(List<String> poiMeridianIds, TransportType transportType, LocalSearchCallback callback) {
        this.callback = callback;

        // An empty or null id list returns without starting a search and without calling the
        // callback.
        if (poiMeridianIds == null || poiMeridianIds.isEmpty()) {
            return;
        }

        MeridianLocation location = getLocation();
        EditorKey appKey = Meridian.getInstance().getAppKey();

        // Without an origin or an app key, the caller is still answered, with a null result list.
        if (location == null || appKey == null) {
            onSearchComplete(null);
            return;
        }

        // The builder is shared by all batches; only the query changes before each build, so every
        // search uses the same app, origin and transport type.
        LocalSearch.Builder builder = new LocalSearch.Builder();
        builder.setApp(appKey);
        builder.setListener(this);
        builder.setLocation(location);
        builder.setTransportType(transportType);

        List<String> queries = constructQueries(poiMeridianIds);
        for (String query : queries) {
            builder.setQuery(query);
            LocalSearch meridianSearch = builder.build();
            meridianSearch.start();
        }
    }

    // Joins the ids into "id:X OR id:Y" queries of at most MERIDIAN_ITEMS_FOR_REQUEST ids each.
    private List<String> constructQueries(List<String> poiMeridianIds) {
        List<String> mrQueries = null;
        if (poiMeridianIds == null || poiMeridianIds.isEmpty()) {
            return mrQueries;
        }
        mrQueries = new ArrayList<String>();

        int addedVendorsCount = 0;
        StringBuilder query = new StringBuilder();
        for (int index = 0; index < poiMeridianIds.size(); index++) {
            String poMeridianId = poiMeridianIds.get(index);
            if (poMeridianId != null) {
                if (query.length() > 0) {
                    query.append(" OR ");
                }
                query.append("id:").append(poMeridianId);
                addedVendorsCount += 1;
            }

            // A batch is flushed when it reaches the limit or at the last index. Null ids are
            // skipped but still count toward reaching the last index, so ids [a, null, b] produce
            // the single query "id:a OR id:b".
            if (addedVendorsCount >= MERIDIAN_ITEMS_FOR_REQUEST || index == poiMeridianIds.size() - 1) {
                mrQueries.add(query.toString());
                query.setLength(0);
                addedVendorsCount = 0;
            }
        }
        return mrQueries;
    }

    /**
     * Tries the live Meridian location, then a location built from the seat's map coordinates,
     * then the saved location; returns null if none is available.
     */
    private MeridianLocation getLocation() {
        MeridianLocation meridianLocation = Meridian.getInstance().getLocation();
        if (meridianLocation == null) {
            com.cynetor.vnlocationservice.stadium.Seat seat = Stadium.getInstance().getSeat();
            if (seat != null) {
                double x = seat.getMapX();
                double y = seat.getMapY();
                String mapId = seat.getMapId();
                meridianLocation = Meridian.createMeridianLocation(x, y, mapId);
            }
        }

        if (meridianLocation == null) {
            meridianLocation = Meridian.getInstance().getSavedLocation();
        }

        Placemark placemark = null;
        // A non-null MeridianLocation matches the MeridianLocation branch and is returned as is,
        // while null matches no branch and leaves the placemark null.
        if ((Object) meridianLocation instanceof LocalSearchResult) {
            placemark = ((LocalSearchResult) (Object) meridianLocation).getPlacemark();
        } else if ((Object) meridianLocation instanceof POI) {
            return new Meridian.Location((POI) (Object) meridianLocation);
        } else if (meridianLocation instanceof MeridianLocation) {
            return meridianLocation;
        } else if ((Object) meridianLocation instanceof Placemark) {
            placemark = (Placemark) (Object) meridianLocation;
        }

        return (placemark != null) ? (new Meridian.Location(placemark)) : null;
    }

    @Override
    public void onSearchComplete(LocalSearchResponse response) {
        // A null response becomes a null result list, which callers see the same way as a failed
        // search.
        callback.onSearchComplete(response != null ? response.getResults() : null);
    }

    @Override
    public void onSearchError(Throwable e) {
        // Errors are reported as a completed search with null results rather than being passed on.
        callback.onSearchComplete(null);
    }


    /**
     * Default callback does nothing; callers override onSearchComplete to receive results.
     */
    public static class LocalSearchCallback {

        public void onSearchComplete(List<LocalSearchResult> results){}

    }

}
