// Stand-in for the analytics SDK internals, not the real SDK: only the members analytics/FlurryAgent.java calls.
package com.flurry.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import analytics.AnalyticsEvent;
import analytics.AnalyticsListener;
import analytics.AnalyticsModule;
import analytics.FlurryAgent;
import analytics.EventResult;
import analytics.PrivacyConfig;
import analytics.SdkCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK instance. Calls are handed to {@link #m} as tasks, which run at once on the caller's
 * thread. What the SDK would send (events, errors, breadcrumbs, user and session properties,
 * sessions) is kept in memory and written to android.util.Log under {@link #TAG}.
 */
public final class a_2 {
    static final String TAG = "AnalyticsSdk";

    /** Initialised flag: set by the session builder's start once its configuration is handed off. */
    public static final AtomicBoolean k = new AtomicBoolean(false);

    private static a_2 instance;
    private static String instanceId;

    /** The registered modules. */
    public List<AnalyticsModule> j = new ArrayList<>();

    private final Map<String, Object> settings = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();
    private final Map<String, List<String>> userProperties = new HashMap<>();
    private final Map<String, String> sessionProperties = new HashMap<>();
    private final Set<String> timedEvents = new HashSet<>();
    private final List<String> reports = new ArrayList<>();
    private Context context;
    private String sessionId;
    private boolean sessionActive;

    private a_2() {
    }

    public static synchronized a_2 u() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Runs a handed-off task now; a failing task is logged, never thrown at the caller. */
    public synchronized void m(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Log.e(TAG, "Task " + task.getClass().getSimpleName() + " failed", e);
        }
    }

    /** Logs an event: plain, timed start ({@code timed}) or timed end ({@code end} without {@code timed}). */
    public synchronized EventResult x(String name, Map<String, String> params, boolean end, boolean timed) {
        if (!k.get()) {
            f2_2.q(TAG, "Event " + name + " dropped: not initialized");
            return EventResult.kFlurryEventFailed;
        }
        if (TextUtils.isEmpty(name)) {
            f2_2.k(TAG, "Event name was empty");
            return EventResult.kFlurryEventFailed;
        }
        Map<String, String> copy = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        if (timed) {
            timedEvents.add(name);
        } else if (end && !timedEvents.remove(name)) {
            f2_2.s(TAG, "Timed event " + name + " was not started");
        }
        record((timed ? "timed event " : end ? "end timed event " : "event ") + name + " " + copy);
        return copy.size() <= 10 ? EventResult.kFlurryEventRecorded : EventResult.kFlurryEventParamsCountExceeded;
    }

    /** Reports an error with the caller's stack. */
    public synchronized void B(String errorId, String message, String errorClass, Map<String, String> params, StackTraceElement[] stack) {
        if (!k.get()) {
            f2_2.q(TAG, "Error " + errorId + " dropped: not initialized");
            return;
        }
        record("error " + errorId + ": " + message + " (" + errorClass + ", " + (stack == null ? 0 : stack.length)
                + " frames) " + (params != null ? params : Collections.emptyMap()));
    }

    /** Adds a named value. */
    public synchronized void C(String name, String value, Map<String, String> params) {
        if (!k.get()) {
            f2_2.q(TAG, "Named value " + name + " dropped: not initialized");
            return;
        }
        record("named value " + name + "=" + value + " " + (params != null ? params : Collections.emptyMap()));
    }

    /** Attaches a context and, once initialised, starts a session. */
    public synchronized void z(Context c) {
        if (c != null) {
            context = c;
        }
        if (!k.get()) {
            f2_2.q(TAG, "No session started: not initialized");
            return;
        }
        startSession();
    }

    public synchronized String J() {
        return sessionId;
    }

    /** Paused while no session runs. */
    public synchronized boolean I() {
        return !sessionActive;
    }

    public static boolean L() {
        a_2 a = u();
        synchronized (a) {
            return a.sessionActive;
        }
    }

    public static void A(PrivacyConfig config) {
        c9_2.a().l.B(config);
    }

    public static PrivacyConfig G() {
        return c9_2.a().l.privacyConfig;
    }

    public static void D(boolean enabled) {
        u().m(new Task(u(), "featureEnabled", enabled));
    }

    public static void y(int level) {
        u().m(new Task(u(), "featureLevel", level));
    }

    public static synchronized String H() {
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
        }
        return instanceId;
    }

    public static String F() {
        String v = FlurryAgent.sdkVersion;
        return v.substring(v.lastIndexOf(':') + 1);
    }

    private void startSession() {
        if (sessionActive) {
            return;
        }
        sessionActive = true;
        sessionId = UUID.randomUUID().toString();
        record("session started " + sessionId);
    }

    private void record(String what) {
        reports.add(what);
        Log.i(TAG, what);
    }

    private static List<String> list(List<String> values) {
        return values != null ? values : Collections.<String>emptyList();
    }

    @SuppressWarnings("unchecked")
    private void apply(String op, Object[] v) {
        switch (op) {
            case "init":
                context = (Context) v[0];
                record("initialized with " + ((List<?>) v[1]).size() + " module(s)");
                break;
            case "configure":
                settings.put("continueSessionMillis", v[0]);
                if (v[1] != null) {
                    listeners.add(v[1]);
                }
                break;
            case "sessionOptions":
                settings.put("backgroundSessions", v[0]);
                settings.put("captureUncaughtExceptions", v[1]);
                break;
            case "addListener":
                listeners.add(v[0]);
                break;
            case "removeListener":
                listeners.remove(v[0]);
                break;
            case "startSession":
                startSession();
                break;
            case "report":
                record((String) v[0]);
                break;
            case "setProperty":
            case "addProperty":
            case "removeProperty": {
                String name = (String) v[0];
                List<String> values = (List<String>) v[1];
                if (op.equals("setProperty")) {
                    userProperties.put(name, new ArrayList<>(values));
                } else if (op.equals("addProperty")) {
                    userProperties.computeIfAbsent(name, n -> new ArrayList<>()).addAll(values);
                } else if (values == null) {
                    userProperties.remove(name);
                } else if (userProperties.containsKey(name)) {
                    userProperties.get(name).removeAll(values);
                }
                record("user property " + name + " = " + userProperties.get(name));
                break;
            }
            case "sessionProperty":
                sessionProperties.put((String) v[0], (String) v[1]);
                record("session property " + v[0] + " = " + v[1]);
                break;
            case "deleteData":
                reports.clear();
                userProperties.clear();
                sessionProperties.clear();
                record("collected data deleted");
                break;
            default:
                settings.put(op, v.length == 1 ? v[0] : Arrays.asList(v));
                f2_2.i(Log.DEBUG, TAG, op + " = " + settings.get(op));
        }
    }

    /** A task handed to {@link #m}: applies its operation to the SDK instance when run. */
    public static class Task implements Runnable {
        private final a_2 a;
        private final String op;
        private final Object[] args;

        Task(a_2 a, String op, Object... args) {
            this.a = a;
            this.op = op;
            this.args = args;
        }

        @Override
        public void run() {
            a.apply(op, args);
        }
    }

    public static final class k extends Task {
        public k(a_2 a, Context context, List<AnalyticsModule> modules) {
            super(a, "init", context, modules);
        }
    }

    public static final class c extends Task {
        public c(a_2 a, long continueSessionMillis, AnalyticsListener listener) {
            super(a, "configure", continueSessionMillis, listener);
        }
    }

    public static final class c0 extends Task {
        public c0(a_2 a, boolean backgroundSessions, boolean captureUncaughtExceptions) {
            super(a, "sessionOptions", backgroundSessions, captureUncaughtExceptions);
        }
    }

    public static final class o extends Task {
        public o(a_2 a, int sessionPolicy, Context context) {
            super(a, "sessionPolicy", sessionPolicy);
        }
    }

    public static final class a0 extends Task {
        public a0(a_2 a, boolean locationEnabled) {
            super(a, "reportLocation", locationEnabled);
        }
    }

    public static final class j0 extends Task {
        public j0(a_2 a, boolean locationEnabled) {
            super(a, "reportLocation", locationEnabled);
        }
    }

    public static final class p extends Task {
        public p(a_2 a, SdkCallbacks.Callback callback) {
            super(a, "addListener", callback);
        }
    }

    public static final class h0 extends Task {
        public h0(a_2 a, AnalyticsListener listener) {
            super(a, "addListener", listener);
        }
    }

    public static final class v extends Task {
        public v(a_2 a, AnalyticsListener listener) {
            super(a, "removeListener", listener);
        }
    }

    public static final class i extends Task {
        public i(a_2 a, int age) {
            super(a, "age", age);
        }
    }

    public static final class j extends Task {
        public j(a_2 a, byte gender) {
            super(a, "gender", gender);
        }
    }

    public static final class d0 extends Task {
        public d0(a_2 a, boolean enabled) {
            super(a, "captureUncaughtExceptions", enabled);
        }
    }

    public static final class e0 extends Task {
        public e0(a_2 a, long millis) {
            super(a, "continueSessionMillis", millis);
        }
    }

    public static final class z extends Task {
        public z(a_2 a, boolean optOut) {
            super(a, "dataSaleOptOut", optOut);
        }
    }

    public static final class f0 extends Task {
        public f0(a_2 a, boolean include) {
            super(a, "backgroundSessions", include);
        }
    }

    public static final class l0 extends Task {
        public l0(a_2 a, String originName) {
            super(a, "origin", originName);
        }
    }

    public static final class m extends Task {
        public m(a_2 a, String publisherName, String fromUri) {
            super(a, "sessionOrigin", publisherName, fromUri);
        }
    }

    public static final class g0 extends Task {
        public g0(a_2 a, boolean enabled) {
            super(a, "sslPinning", enabled);
        }
    }

    public static final class l extends Task {
        public l(a_2 a, String userId) {
            super(a, "userId", userId);
        }
    }

    public static final class i0 extends Task {
        public i0(a_2 a, String versionName) {
            super(a, "versionName", versionName);
        }
    }

    public static final class n0 extends Task {
        public n0(a_2 a) {
            super(a, "startSession");
        }
    }

    public static final class b0 extends Task {
        public b0(a_2 a) {
            super(a, "deleteData");
        }
    }

    public static final class n extends Task {
        public n(a_2 a, String name, String value) {
            super(a, "sessionProperty", name, value);
        }
    }

    public static final class g extends Task {
        public g(a_2 a, String errorId, long time, String message, Throwable t, Map<String, String> params) {
            super(a, "report", "error " + errorId + ": " + message + " (" + t + ") " + params);
        }
    }

    public static final class h extends Task {
        public h(a_2 a, String breadcrumb) {
            super(a, "report", "breadcrumb " + breadcrumb);
        }
    }

    public static final class b extends Task {
        public b(a_2 a, AnalyticsEvent event, Map<String, String> params, long time, long elapsed) {
            super(a, "report", "event " + event + " " + params);
        }
    }

    public static final class e extends Task {
        public e(a_2 a, String sku, String orderId, int numItems, double itemPriceInMicros, String currency,
                 String tier, Map<String, String> params, long time, long elapsed) {
            super(a, "report", "purchase " + sku + " order " + orderId + " x" + numItems + " at " + itemPriceInMicros
                    + " " + currency + " (" + tier + ") " + params);
        }
    }

    public static final class d extends Task {
        public d(a_2 a, int resultCode, Intent data, Map<String, String> params, long time, long elapsed) {
            super(a, "report", "intent result " + resultCode + " " + data + " " + params);
        }
    }

    public static final class q extends Task {
        public q(a_2 a, String name, String value) {
            super(a, "setProperty", name, value != null ? Collections.singletonList(value) : list(null));
        }
    }

    public static final class r extends Task {
        public r(a_2 a, String name, List<String> values) {
            super(a, "setProperty", name, list(values));
        }
    }

    public static final class y extends Task {
        public y(a_2 a, String name) {
            super(a, "setProperty", name, list(null));
        }
    }

    public static final class s extends Task {
        public s(a_2 a, String name, String value) {
            super(a, "addProperty", name, Collections.singletonList(value));
        }
    }

    public static final class t extends Task {
        public t(a_2 a, String name, List<String> values) {
            super(a, "addProperty", name, list(values));
        }
    }

    public static final class x extends Task {
        public x(a_2 a, String name) {
            super(a, "removeProperty", name, null);
        }
    }

    public static final class u extends Task {
        public u(a_2 a, String name, String value) {
            super(a, "removeProperty", name, Collections.singletonList(value));
        }
    }

    public static final class w extends Task {
        public w(a_2 a, String name, List<String> values) {
            super(a, "removeProperty", name, list(values));
        }
    }
}
