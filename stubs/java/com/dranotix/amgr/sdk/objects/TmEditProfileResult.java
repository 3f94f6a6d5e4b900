// Stand-in for the ticket account SDK's TmEditProfileResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmEditProfileResult {
    public boolean success;
}
