// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

import analytics.PrivacyConfig;

/** The configured holders, one per field, each linked to a u6_2 source at start. */
public final class c9_2 {
    private static final c9_2 INSTANCE = new c9_2();

    public final H a = new H("a"), b = new H("b"), c = new H("c"), d = new H("d"), e = new H("e"),
            f = new H("f"), g = new H("g"), h = new H("h"), i = new H("i"), j = new H("j"),
            k = new H("k"), l = new H("l"), n = new H("n"), o = new H("o"), p = new H("p");

    private c9_2() {
    }

    public static c9_2 a() {
        return INSTANCE;
    }

    /** One holder: its source, and the flag or privacy config the session builder gives some of them. */
    public static final class H {
        final String name;
        u6_2.P source;
        boolean enabled;
        PrivacyConfig privacyConfig;
        /** Session tracking on (set on holder f). */
        public boolean l = true;

        H(String name) {
            this.name = name;
        }

        /** Links this holder to its source. */
        public void z(u6_2.P src) {
            source = src;
        }

        /** Starts this holder. */
        public void a() {
            f2_2.i(android.util.Log.DEBUG, "AnalyticsSdk", "holder " + name + " started from " + source);
        }

        /** Sets this holder's flag (SSL pinning on holder a). */
        public void D(boolean on) {
            enabled = on;
        }

        /** Sets the privacy config (holder l). */
        public void B(PrivacyConfig config) {
            privacyConfig = config;
        }
    }
}
