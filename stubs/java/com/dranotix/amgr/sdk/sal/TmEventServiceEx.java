// Stand-in for the ticket account SDK's TmEventServiceEx (not served by any registry). Plain sign-in stand-in: nobody is
// signed in, so there are no upcoming events to fetch.
package com.dranotix.amgr.sdk.sal;

import com.dranotix.amgr.sdk.objects.TmUser;

public class TmEventServiceEx {

    public void getUpcomingEvents(TmUser user) {
    }
}
