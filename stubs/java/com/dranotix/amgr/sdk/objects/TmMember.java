// Stand-in for the ticket account SDK's TmMember (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmMember {
    public TmMemberRelatedAccount[] member_related_accounts;
    public String email;
    public String first_name;
    public String last_name;
    public boolean can_transfer;
    public boolean can_resale;
}
