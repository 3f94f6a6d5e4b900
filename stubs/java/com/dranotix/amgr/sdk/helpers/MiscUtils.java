// Stand-in for the ticket account SDK's MiscUtils (not served by any registry).
package com.dranotix.amgr.sdk.helpers;

public final class MiscUtils {

    private MiscUtils() {
    }

    public static String makeLogTag(Class<?> cls) {
        String name = "Amgr" + cls.getSimpleName();
        return name.length() > 23 ? name.substring(0, 23) : name;
    }
}
