/*
 * Server task whose constructor installs the cell-data request that ServerRequestFactory builds
 * for the given venue id.
 */
package com.weltazo.wflibrary.server;

public class FetchCellDataTask extends ServerRequestTask<Void, Void> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchCellDataTask.class
            .getSimpleName();

    public FetchCellDataTask(long venueId) {
        super.setRequest(ServerRequestFactory.createCellDataRequest(venueId));
    }
}
