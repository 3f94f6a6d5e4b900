// Stand-in for the vendor SDK class com.dorvofen.core.PwCoreSession (binary SDK, not served): holds the
// app's access and encryption keys, read from the app's string resources dorvofen_access_key and
// dorvofen_encryption_key (res/values/settings.xml) by setUp, which the SDK stand-ins call with a Context.
package com.dorvofen.core;

import android.content.Context;

public class PwCoreSession {

    private static PwCoreSession sInstance = new PwCoreSession();

    private String mAccessKey;
    private String mEncryptionKey;

    public static PwCoreSession getInstance() {
        return sInstance;
    }

    public synchronized void setUp(Context context) {
        if (mAccessKey == null) {
            mAccessKey = string(context, "dorvofen_access_key");
            mEncryptionKey = string(context, "dorvofen_encryption_key");
        }
    }

    private static String string(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public String getEncryptionKey() {
        return mEncryptionKey;
    }
}
