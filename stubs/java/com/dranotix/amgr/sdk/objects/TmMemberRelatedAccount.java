// Stand-in for the ticket account SDK's TmMemberRelatedAccount (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmMemberRelatedAccount {
    public boolean is_current;
    public String name;
}
