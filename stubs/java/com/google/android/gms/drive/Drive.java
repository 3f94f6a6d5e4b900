// Stand-in for Google Play services' Drive API entry point (not served by any registry); the callers only
// ask for its file scope.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("drive.file");

    private Drive() {
    }
}
