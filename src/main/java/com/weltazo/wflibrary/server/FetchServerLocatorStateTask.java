/*
 * Server task parameterized with JSONObject and Void. Its constructor installs the locator-state
 * request that ServerRequestFactory builds from an Android Context and an InitializationState.
 */
package com.weltazo.wflibrary.server;

import android.content.Context;

import com.weltazo.wflibrary.server.messages.InitializationState;

import org.json.JSONObject;

public class FetchServerLocatorStateTask
        extends ServerRequestTask<JSONObject, Void> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchServerLocatorStateTask.class
            .getSimpleName();

    public FetchServerLocatorStateTask(Context context, InitializationState state) {
        super.setRequest(ServerRequestFactory.createServerLocatorStateRequest(context, state));
    }
}
