// Stand-in for the ticket account SDK's TmPostingPreferences (not served by any registry).
package com.dranotix.amgr.sdk.objects;

public class TmPostingPreferences {
    public String preference_code;
}
