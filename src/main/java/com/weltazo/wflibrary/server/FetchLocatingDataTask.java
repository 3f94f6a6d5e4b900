/*
 * Server task whose constructor installs the locating-data request that ServerRequestFactory
 * builds from an Android Context and a venue id.
 */
package com.weltazo.wflibrary.server;

import android.content.Context;

public class FetchLocatingDataTask extends ServerRequestTask<Void, Void> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchLocatingDataTask.class
            .getSimpleName();

    public FetchLocatingDataTask(Context context, long venueId) {
        super.setRequest(ServerRequestFactory.createLocatingDataRequest(context, venueId));
    }
}
