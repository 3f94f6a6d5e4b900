// Stand-in for the ticket account SDK's TmLogoutResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmLogoutResult {
    public boolean success;
}
