// Stand-in for the ticket account SDK's TmCreatePasswordResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmCreatePasswordResult {
}
