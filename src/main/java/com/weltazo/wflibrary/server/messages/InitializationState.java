package com.weltazo.wflibrary.server.messages;

import com.weltazo.wflibrary.main.ServiceProvider.LocationProviderType;

/**
 * The ids the initialization found for the user and, once the locator server answered, how the
 * user is located.
 */
public class InitializationState {

    public long venueId;
    public long buildingId;
    public long mapId;
    public long cellId;
    public Locator locator;

    public static class Locator {

        public final LocationProviderType type;
        public String macAddress;
        public String sid;
        /** Milliseconds between two location requests. */
        public long refresh;

        public Locator(LocationProviderType type) {
            this.type = type;
        }
    }
}
