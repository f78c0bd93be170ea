// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

/** A process-wide component; FlurryAgent only looks it up. */
public final class s0_2 {
    private static final s0_2 INSTANCE = new s0_2();

    private s0_2() {
    }

    public static s0_2 a() {
        return INSTANCE;
    }
}
