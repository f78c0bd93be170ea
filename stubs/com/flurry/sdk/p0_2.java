// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

/** Holds the API key. */
public final class p0_2 {
    private static final p0_2 INSTANCE = new p0_2();

    /** The API key. */
    public String b;

    private p0_2() {
    }

    public static p0_2 a() {
        return INSTANCE;
    }

    /** Puts the stored key in use. */
    public void c() {
        f2_2.i(android.util.Log.INFO, "AnalyticsSdk", b == null ? "No API key" : "API key in use (" + b.length() + " chars)");
    }
}
