// Stand-in for the ticket account SDK's TmTempPasswordResult (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmTempPasswordResult {
}
