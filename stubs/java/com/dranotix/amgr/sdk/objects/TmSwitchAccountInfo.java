// Stand-in for the ticket account SDK's TmSwitchAccountInfo (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmSwitchAccountInfo {
    public String member_id;
}
