package com.dorvofen.appkit;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020252;
    }
    public static final class style {
        /** Base theme for the application. */
        public static final int AppBaseTheme=0x7f0a000c;
        /** Theme used for the application. */
        public static final int AppTheme=0x7f0a000d;
    }
    public static final class string {
        public static final int app_name=0x7f0800f5;
    }
}
