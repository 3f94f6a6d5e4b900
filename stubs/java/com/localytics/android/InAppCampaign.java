// Stand-in for the Localytics SDK's InAppCampaign (not served by any registry).
package com.localytics.android;

public class InAppCampaign {
    private final long campaignId;
    private final String name;

    public InAppCampaign(long campaignId, String name) {
        this.campaignId = campaignId;
        this.name = name;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public String getName() {
        return name;
    }
}
