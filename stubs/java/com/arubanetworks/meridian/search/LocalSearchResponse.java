// Stand-in for the Meridian indoor location SDK's LocalSearchResponse (not served by any registry).
package com.arubanetworks.meridian.search;

import java.util.List;

public class LocalSearchResponse {
    private final List<LocalSearchResult> results;

    LocalSearchResponse(List<LocalSearchResult> results) {
        this.results = results;
    }

    public List<LocalSearchResult> getResults() {
        return results;
    }
}
