/*
 * Turns each consumed location into an analytics record. Once more than 120 records are held, it
 * hands a copy of the batch to an upload task and starts a new batch.
 */
package com.weltazo.wflibrary.analytics;

import com.weltazo.android.locate.LocationConsumer;
import com.weltazo.android.locate.LocationEntity;
import com.weltazo.wflibrary.server.PostLocatorAnalyticsTask;

import java.util.ArrayList;

public class LocationAnalyticsManager implements LocationConsumer {

    private ArrayList<AnalyticsEntity> locations;

    {
        locations = new ArrayList<>();
    }

    @Override
    public void consume(LocationEntity element) {
        locations.add(new AnalyticsEntity(element));
        // This triggers on the 121st record, so each automatic batch holds 121 entries.
        if (locations.size() > 120) {
            upload();
            locations.clear();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void upload() {
        // It passes a shallow copy so that the clear() that follows in consume does not empty the
        // list the task received.
        PostLocatorAnalyticsTask task = new PostLocatorAnalyticsTask((ArrayList<AnalyticsEntity>) locations.clone());
        task.execute();
    }
}
