// Stand-in for the ticket account SDK's TmAuthResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmAuthResult {
    public boolean success;
    public String session_id;
    public String member_id;
    public String message;
}
