// Stand-in for the Meridian indoor location SDK's LocalSearchResult (not served by any registry).
package com.arubanetworks.meridian.search;

import com.arubanetworks.meridian.editor.Placemark;

public class LocalSearchResult {
    private final Placemark placemark;
    private final long time;

    LocalSearchResult(Placemark placemark, long time) {
        this.placemark = placemark;
        this.time = time;
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    /** Travel time from the search location, in milliseconds. */
    public long getTime() {
        return time;
    }
}
