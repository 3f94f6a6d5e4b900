// Stand-in for the ticket account SDK's TmBaseContext (not served by any registry); passed through only.
package com.dranotix.amgr.sdk.app;

public class TmBaseContext {
}
