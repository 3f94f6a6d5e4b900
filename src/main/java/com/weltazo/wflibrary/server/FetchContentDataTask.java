/*
 * Server task whose constructor installs the content-data request that ServerRequestFactory builds
 * for the given venue id.
 */
package com.weltazo.wflibrary.server;

public class FetchContentDataTask extends ServerRequestTask<Void, Void> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchContentDataTask.class
            .getSimpleName();

    public FetchContentDataTask(long venueId) {
        super.setRequest(ServerRequestFactory.createContentDataRequest(venueId));
    }
}
