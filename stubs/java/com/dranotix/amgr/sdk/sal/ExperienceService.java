// Stand-in for the ticket account SDK's ExperienceService (not served by any registry). Plain sign-in stand-in: there is no
// experience session to end.
package com.dranotix.amgr.sdk.sal;

public final class ExperienceService {

    private ExperienceService() {
    }

    public static void logout() {
    }
}
