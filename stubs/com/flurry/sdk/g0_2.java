// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

import android.content.Context;

/** Holds the application context. */
public final class g0_2 {
    static Context context;

    private g0_2() {
    }

    public static void b(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
    }
}
