// Stand-in for the ticket account SDK's TmAuthResultEx (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmAuthResultEx {
    public String session_id;
    public String member_id;
}
