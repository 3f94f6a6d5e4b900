// Stand-in for the ticket account SDK's ExperienceConfigWrapper (not served by any registry).
package com.dranotix.amgr.sdk.app;

public class ExperienceConfigWrapper {

    public static class Builder {
        public ExperienceConfigWrapper build() {
            return new ExperienceConfigWrapper();
        }
    }
}
