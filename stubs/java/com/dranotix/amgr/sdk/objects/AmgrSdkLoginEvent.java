// Stand-in for the ticket account SDK's AmgrSdkLoginEvent (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class AmgrSdkLoginEvent extends AmgrSdkEvent {
    public boolean isSuccess;
    public String email;
    public String accountNumber;
    public String message;
}
