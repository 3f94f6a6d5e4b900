// Stand-in for the Localytics SDK's PlacesCampaign (not served by any registry); passed through only.
package com.localytics.android;

public class PlacesCampaign {
}
