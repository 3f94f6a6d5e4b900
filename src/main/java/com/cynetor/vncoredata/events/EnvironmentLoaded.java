package com.cynetor.vncoredata.events;

import com.cynetor.vncoredata.data.Environments;

/**
 * EventBus event posted when a new environment has been downloaded.
 */
public class EnvironmentLoaded {

    public final Environments.Environment environment;

    public EnvironmentLoaded(Environments.Environment environment) {
        this.environment = environment;
    }
}
