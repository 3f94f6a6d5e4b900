// Stand-in for the ticket account SDK's TmTempPasswordInfo (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmTempPasswordInfo {
    public String username;
}
