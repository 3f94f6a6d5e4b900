// Stand-in for the ticket account SDK's TmPerson (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmPerson {
    public String email;
    public String first_name;
    public String last_name;
}
