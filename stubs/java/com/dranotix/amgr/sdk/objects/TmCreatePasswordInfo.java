// Stand-in for the ticket account SDK's TmCreatePasswordInfo (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmCreatePasswordInfo {
}
