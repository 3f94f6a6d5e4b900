// Stand-in for the ticket account SDK's TmUser (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmUser {
    public String mSessionId;
    public String mMemberId;
}
