/*
 * Server task parameterized to yield a GoogleOutdoorPath. Its constructor passes the path name and
 * the OutdoorPath to ServerRequestFactory and installs the request it builds.
 */
package com.weltazo.wflibrary.server;

import com.weltazo.wflibrary.directions.GoogleOutdoorPath;
import com.weltazo.wflibrary.directions.OutdoorPath;

public class FetchGooglePathDataTask
        extends ServerRequestTask<Void, GoogleOutdoorPath> {
    /**
     * The tag here is the fully qualified class name rather than the simple name.
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = FetchGooglePathDataTask.class
            .getName();

    public FetchGooglePathDataTask(String pathName, OutdoorPath path) {
        super.setRequest(ServerRequestFactory.createGooglePathDataRequest(pathName, path));
    }
}
