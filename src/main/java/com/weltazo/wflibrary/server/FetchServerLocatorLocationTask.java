/*
 * Server task parameterized with JSONObject and LocationEntity. Its constructor installs the
 * location request that ServerRequestFactory builds from an InitializationState.Locator state.
 */
package com.weltazo.wflibrary.server;

import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.server.messages.InitializationState;

import org.json.JSONObject;

public class FetchServerLocatorLocationTask
        extends ServerRequestTask<JSONObject, LocationEntity> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchServerLocatorLocationTask.class
            .getSimpleName();

    public FetchServerLocatorLocationTask(InitializationState.Locator state) {
        super.setRequest(ServerRequestFactory
                .createServerLocatorLocationRequest(state));
    }
}
