// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

import android.util.Log;

/** The SDK logger: writes through android.util.Log when enabled and at or above the set level. */
public final class f2_2 {
    /** Logging on (the session builder sets it to the inverse of logsDisabled). */
    public static boolean a = true;
    /** Lowest android.util.Log priority written (the session builder's logLevel). */
    public static int b = Log.WARN;

    private f2_2() {
    }

    public static void i(int priority, String tag, String msg) {
        if (a && priority >= b) {
            Log.println(priority, tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        i(Log.DEBUG, tag, msg);
    }

    public static void k(String tag, String msg) {
        i(Log.ERROR, tag, msg);
    }

    public static void n(String tag, String msg) {
        i(Log.WARN, tag, msg);
    }

    public static void q(String tag, String msg) {
        i(Log.WARN, tag, msg);
    }

    public static void s(String tag, String msg) {
        i(Log.INFO, tag, msg);
    }
}
