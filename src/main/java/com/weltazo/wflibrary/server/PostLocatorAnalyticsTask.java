package com.weltazo.wflibrary.server;

import com.weltazo.wflibrary.analytics.AnalyticsEntity;

import java.util.ArrayList;

/**
 * Task for posting an array of AnalyticsEntity objects to the server.
 */
public class PostLocatorAnalyticsTask
        extends ServerRequestTask<Void, Void> {
    /**
     * The list is handed to the factory when the task is constructed, and the request is built
     * there.
     */
    @SuppressWarnings("unused")
    private final static String LOG_TAG = PostLocatorAnalyticsTask.class
            .getSimpleName();

    /**
     * Constructor for the task.
     *
     * @param analyticsLocations An array list of AnalyticsEntity objects to
     *                           post.
     */
    public PostLocatorAnalyticsTask(ArrayList<AnalyticsEntity> analyticsLocations) {
        super.setRequest(ServerRequestFactory
                .createPostAnalyticsRequest(analyticsLocations));
    }
}
