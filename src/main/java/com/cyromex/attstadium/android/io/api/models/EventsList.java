/*
 * Simple XML model for an events root whose Event children appear inline with no wrapping list
 * element. It can also be built from an existing list, which it stores by reference.
 */
package com.cyromex.attstadium.android.io.api.models;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "events")
public class EventsList {
    // -----------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------

    @ElementList(inline = true)
    private List<Event> mEvents;

    public EventsList() {
    }

    public EventsList(List<Event> events) {
        mEvents = events;
    }


    // -----------------------------------------------------------------
    // Accessors
    // -----------------------------------------------------------------

    public List<Event> getEvents() {
        return mEvents;
    }

}
