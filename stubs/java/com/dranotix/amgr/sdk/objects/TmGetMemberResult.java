// Stand-in for the ticket account SDK's TmGetMemberResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmGetMemberResult {
    public TmMember member;
}
