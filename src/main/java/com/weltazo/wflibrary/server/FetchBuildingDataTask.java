/*
 * Server task whose constructor installs the building-data request that ServerRequestFactory
 * builds for the given venue id.
 */
package com.weltazo.wflibrary.server;

public class FetchBuildingDataTask extends ServerRequestTask<Void, Void> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchBuildingDataTask.class
            .getSimpleName();

    public FetchBuildingDataTask(long venueId) {
        super.setRequest(ServerRequestFactory.createBuildingDataRequest(venueId));
    }
}
