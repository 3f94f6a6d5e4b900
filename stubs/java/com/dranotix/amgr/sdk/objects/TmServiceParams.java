// Stand-in for the ticket account SDK's TmServiceParams (not served by any registry): where its services live.
package com.dranotix.amgr.sdk.objects;

public class TmServiceParams {
    public final String baseUrl;
    public final String team;
    public final String appId;
    public final String faqUrl;
    public final int timeoutMs;

    public TmServiceParams(String baseUrl, String team, String appId, String faqUrl, int timeoutMs) {
        this.baseUrl = baseUrl;
        this.team = team;
        this.appId = appId;
        this.faqUrl = faqUrl;
        this.timeoutMs = timeoutMs;
    }
}
