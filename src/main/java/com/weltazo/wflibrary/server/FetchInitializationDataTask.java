/*
 * Server task parameterized to yield an InitializationState. Its constructor forwards a scan
 * result of BssidRssiPair items, a latitude and longitude, and a second, restricted latitude and
 * longitude pair to ServerRequestFactory, then installs the built request.
 */
package com.weltazo.wflibrary.server;

import com.weltazo.wflibrary.server.messages.InitializationState;
import com.weltazo.wflibrary.wifiscanner.BssidRssiPair;

public class FetchInitializationDataTask
        extends ServerRequestTask<Void, InitializationState> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchInitializationDataTask.class
            .getSimpleName();

    public FetchInitializationDataTask(Iterable<BssidRssiPair> scanResult,
            double latitude, double longitude, double restrictedLatitude,
            double restrictedLongitude) {
        super.setRequest(ServerRequestFactory
                .createInitializationDataRequest(scanResult, latitude,
                        longitude, restrictedLatitude, restrictedLongitude));
    }
}
