// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

import android.os.SystemClock;

/** Marks the start of initialisation. */
public final class x3_2 {
    static long startElapsed;

    private x3_2() {
    }

    public static void a() {
        startElapsed = SystemClock.elapsedRealtime();
    }
}
