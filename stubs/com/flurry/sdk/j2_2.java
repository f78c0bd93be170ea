// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

/** Module checks. */
public final class j2_2 {
    private j2_2() {
    }

    /** A module is valid when its class has a canonical name (anonymous and local classes have none). */
    public static boolean e(String canonicalName) {
        return canonicalName != null && !canonicalName.isEmpty();
    }
}
