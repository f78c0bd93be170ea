// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

/** The configured value sources, one per field; c9_2's holders are linked to them at start. */
public final class u6_2 {
    private static final u6_2 INSTANCE = new u6_2();

    public final P a = new P("a"), b = new P("b"), c = new P("c"), d = new P("d"), e = new P("e"),
            f = new P("f"), g = new P("g"), h = new P("h"), i = new P("i"), j = new P("j"),
            k = new P("k"), l = new P("l"), m = new P("m"), n = new P("n"), o = new P("o");

    private u6_2() {
    }

    public static u6_2 a() {
        return INSTANCE;
    }

    /** One value source. */
    public static final class P {
        final String name;

        P(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "source " + name;
        }
    }
}
