// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

import android.os.Build;

/** Device checks. */
public final class h3_2 {
    private h3_2() {
    }

    /** True when the device's API level is at least {@code level}. */
    public static boolean g(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
