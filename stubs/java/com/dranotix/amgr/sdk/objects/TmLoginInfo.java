// Stand-in for the ticket account SDK's TmLoginInfo (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmLoginInfo {
    public String username;
    public String password;
}
