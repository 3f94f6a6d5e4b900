/*
 * Server task parameterized with Void and Boolean. Its constructor asks ServerRequestFactory for
 * the connection-check request and installs it through setRequest.
 */
package com.weltazo.wflibrary.server;

/**
 * Task for checking the connection with the server.
 */
public class CheckServerConnectionTask
        extends ServerRequestTask<Void, Boolean> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = CheckServerConnectionTask.class
            .getSimpleName();

    public CheckServerConnectionTask() {
        super.setRequest(ServerRequestFactory.createConnectionCheckRequest());
    }
}
