// Stand-in for the ticket account SDK's TmSwitchAccountResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmSwitchAccountResult {
    public boolean success;
}
