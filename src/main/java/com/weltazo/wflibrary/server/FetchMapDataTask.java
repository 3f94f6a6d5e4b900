/*
 * Server task whose constructor installs the map-data request that ServerRequestFactory builds for
 * the given venue id.
 */
package com.weltazo.wflibrary.server;

public class FetchMapDataTask extends ServerRequestTask<Void, Void> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchMapDataTask.class
            .getSimpleName();

    public FetchMapDataTask(long venueId) {
        super.setRequest(ServerRequestFactory.createMapDataRequest(venueId));
    }
}
