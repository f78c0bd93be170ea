/*
 * Provides a static entry point to an analytics SDK. Most public calls first check isSdkSupported
 * and validate their arguments. They then return early when a_2.k.get() is false, or else wrap the
 * arguments in a new nested a_2 object and pass it to m on the instance from a_2.u().
 * SessionBuilder gathers start-time settings, and its start method is the one place in this file
 * that sets a_2.k to true, so most setters and loggers called before start are dropped after a
 * message to f2_2.q. The event loggers compute an EventResult on the calling thread. The three
 * privacy-config methods are synchronized on the class so they never overlap.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.flurry.sdk.a_2;
import com.flurry.sdk.c9_2;
import com.flurry.sdk.f2_2;
import com.flurry.sdk.g0_2;
import com.flurry.sdk.h3_2;
import com.flurry.sdk.j2_2;
import com.flurry.sdk.p0_2;
import com.flurry.sdk.s0_2;
import com.flurry.sdk.u6_2;
import com.flurry.sdk.x3_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
    public static String sdkVersion = "!SDK-VERSION-STRING!:com.flurry.android:analytics:14.1.0";

    public static String apiKey;

    /**
     * Checks the three strings one at a time with TextUtils.isEmpty, so the first empty one
     * decides which message goes to f2_2.k. No a_2.k check is made here, unlike the Throwable
     * overload, and the frames are collected on the calling thread before B is called.
     */
    public static void onError(@NonNull String errorId, @NonNull String message, @NonNull String errorClass, @Nullable Map<String, String> list) {
        if (!isSdkSupported()) {
            return;
        }

        if (TextUtils.isEmpty(errorId)) {
            f2_2.k("FlurryAgent", "String errorId passed to onError was empty.");
            return;
        }

        if (TextUtils.isEmpty(message)) {
            f2_2.k("FlurryAgent", "String message passed to onError was empty.");
            return;
        }

        if (TextUtils.isEmpty(errorClass)) {
            f2_2.k("FlurryAgent", "String errorClass passed to onError was empty.");
            return;
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length > 4) {
            // Leave out the first four frames of the reported stack trace
            StackTraceElement[] ste = new StackTraceElement[stackTrace.length - 4];
            // For a 12-frame trace, ste has 12 - 4 = 8 slots and receives frames 4 through 11. A
            // trace of four frames or fewer skips this block and goes to B whole.
            System.arraycopy(stackTrace, 4, ste, 0, ste.length);
            stackTrace = ste;
        }
        // The map goes to B exactly as given, null included, along with the trimmed frames.
        com.flurry.sdk.a_2.u().B(errorId, message, errorClass, list, stackTrace);
    }

    /**
     * Delegates with null params, and the four-argument overload turns that null into an empty
     * map.
     */
    public static void onError(@NonNull String errorId, @NonNull String message, @NonNull Throwable throwable) {
        onError(errorId, message, throwable, null);
    }

    /**
     * Unlike the String overloads, this one checks the a_2.k flag and passes on a Throwable the
     * caller captured instead of the current thread's frames.
     */
    public static void onError(@NonNull String errorId, @NonNull String message, @NonNull Throwable throwable, @Nullable Map<String, String> params) {
        // Validate that the api version meets or exceeds minimum required
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = com.flurry.sdk.a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            com.flurry.sdk.f2_2.q("FlurryAgentImpl", "Invalid call to onError. Flurry is not initialized");
            return;
        }
        // The time is read on the calling thread before the hand-off to m, so the report carries
        // the moment of the call rather than the moment it is processed.
        long reportTime = System.currentTimeMillis();

        // Copying into a fresh HashMap means the object given to m never shares the caller's map,
        // so later changes by the caller don't reach it. Null params give an empty map.
        Map<String, String> pCopy = new HashMap<>();
        if (params != null) {
            pCopy.putAll(params); // NPE protection
        }

        a.m(new a_2.g(a, errorId, reportTime, message, throwable, pCopy));
    }

    /**
     * Calls z on the a_2 instance directly, with no a_2.k check. SessionBuilder.start makes the
     * same z call, using the application context, when forceStartSession is set.
     */
    public static void attachContext(@NonNull Context context) {
        if (!isSdkSupported()) return;

        a_2.u().z(context);
    }

    /**
     * Makes no a_2.k check, so the a_2.p object is passed to m whether or not start has run.
     */
    public static void addCallback(@NonNull SdkCallbacks.Callback callback) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        a.m(new a_2.p(a, callback));
    }


    /**
     * Runs the support check, then the a_2.k check. Before start the listener is dropped after a
     * message to f2_2.q. removeListener follows the same pattern with a_2.v.
     */
    public static void addListener(@NonNull AnalyticsListener listener) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to registerListener. Flurry is not initialized");
            return;
        }

        a.m(new a_2.h0(a, listener));
    }


    /**
     * The age is passed on with no range check, so zero or negative values reach a_2.i unchanged.
     */
    public static void setAge(int age) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 analytics = a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setAge. Flurry is not initialized");
            return;
        }

        analytics.m(new a_2.i(analytics, age));
    }


    /**
     * This is the runtime path through a_2.d0. At start time the builder's value of the same name
     * travels, paired with backgroundSessionsEnabled, in one a_2.c0 object.
     */
    public static void setCaptureUncaughtExceptions(boolean enabled) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setCaptureUncaughtExceptions. Flurry is not initialized");
            return;
        }

        a.m(new a_2.d0(a, enabled));
    }


    public static void setContinueSessionMillis(long milliseconds) {
        if (!isSdkSupported()) return;

        // Values below 5000 ms are raised to 5000 ms
        if (milliseconds < 5000) {
            milliseconds = 5000;
        }

        // The clamp runs before the a_2.k check. For example, 2000 becomes 5000 even on a call
        // that is then dropped, while 12000 passes through unchanged.
        com.flurry.sdk.a_2 a = a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setContinueSessionMillis. Flurry is not initialized");
            return;
        }

        a.m(new a_2.e0(a, milliseconds));
    }

    /**
     * Needs start to have run. Otherwise optOut is dropped after a message to f2_2.q.
     */
    public static void setDataSaleOptOut(boolean optOut) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setDataSaleOptOut. Flurry is not initialized");
            return;
        }

        a.m(new a_2.z(a, optOut));
    }

    public static void setGender(byte gender) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setGender. Flurry is not initialized");
            return;
        }

        // Only 0, 1 and -1 are accepted. Any other byte, such as 2, is dropped after the init
        // check with no message at all.
        boolean validGenderSet = gender == 0 || gender == 1 || gender == -1;
        if (validGenderSet) {
            a.m(new a_2.j(a, gender));
        }
    }


    /**
     * This is synchronized on FlurryAgent.class along with setPrivacyConfig and getPrivacyConfig,
     * so none of the three overlap. An empty string, or a null or empty set, returns false and
     * leaves the current config untouched.
     */
    public static synchronized boolean setGppConsent(@NonNull String gppString, @NonNull Set<Integer> sectionIds) {
        if (!isSdkSupported()) return false;

        if (TextUtils.isEmpty(gppString)) {
            f2_2.k("FlurryAgent", "GPP string is invalid.");
            return false;
        }
        if (sectionIds == null || sectionIds.isEmpty()) {
            f2_2.k("FlurryAgent", "GPP section Ids is empty.");
            return false;
        }
        // a_2.u() is called and its result discarded before the static a_2.A call, the same
        // pairing setPrivacyConfig uses. No a_2.k check is made, so true comes back as soon as
        // both arguments pass.
        a_2.u();
        // Passes the GppConsent to the same A that setPrivacyConfig calls. SessionBuilder stores a
        // GppConsent in its PrivacyConfig field, so the type fits wherever a PrivacyConfig does.
        a_2.A(new GppConsent(gppString, sectionIds));

        return true;
    }


    /**
     * Needs start to have run. At start time the builder's backgroundSessionsEnabled goes through
     * a_2.c0 instead of a_2.f0.
     */
    public static void setIncludeBackgroundSessionsInMetrics(boolean includeBackgroundSessionsInMetrics) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setIncludeBackgroundSessionsInMetrics. Flurry is not initialized");
            return;
        }

        a.m(new a_2.f0(a, includeBackgroundSessionsInMetrics));
    }


    /**
     * The name is passed to a_2.l0 as given. Before start it is dropped after a message to f2_2.q.
     */
    public static void addOrigin(@NonNull String originName) {
        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to addOrigin. Flurry is not initialized");
            return;
        }

        a.m(new a_2.l0(a, originName));
    }


    /**
     * Goes straight to static a_2.D with no a_2.k check, so the value reaches D whether or not
     * start has run.
     */
    public static void setFeatureEnabled(boolean featureEnabled) {
        if (!isSdkSupported()) return;

        a_2.u();
        a_2.D(featureEnabled);
    }


    /**
     * Like setFeatureEnabled, the int goes straight to static a_2.y with no a_2.k check and no
     * range check.
     */
    public static void setFeatureLevel(int dataSharingLevel) {
        if (!isSdkSupported()) return;

        a_2.u();
        a_2.y(dataSharingLevel);
    }


    /**
     * Runtime counterpart to the builder's locationEnabled, which start passes through a_2.a0.
     * Here the value goes through a_2.j0.
     */
    public static void setReportLocation(boolean locationEnabled) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setReportLocation. Flurry is not initialized");
            return;
        }

        a.m(new a_2.j0(a, locationEnabled));
    }

    /**
     * publisherName must be non-empty, and this is checked before the a_2.k flag. fromUri may be
     * null and is passed to a_2.m unchanged.
     */
    public static void setSessionOrigin(@NonNull String publisherName, @Nullable String fromUri) {
        if (!isSdkSupported()) return;

        if (TextUtils.isEmpty(publisherName)) {
            f2_2.k("FlurryAgent", "String originName passed to setSessionOrigin was empty.");
            return;
        }

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setSessionOrigin. Flurry is not initialized");
            return;
        }

        a.m(new a_2.m(a, publisherName, fromUri));
    }

    /**
     * Runtime form of the builder's sslPinningEnabled. start applies that value directly through
     * c9_2.a().a.D rather than through m.
     */
    public static void setSslPinningEnabled(boolean enabled) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setSslPinningEnabled. Flurry is not initialized");
            return;
        }

        a.m(new a_2.g0(a, enabled));
    }

    /**
     * The id reaches a_2.l without an emptiness check. Before start it is dropped.
     */
    public static void setUserId(@NonNull String userId) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setUserId. Flurry is not initialized");
            return;
        }

        a.m(new a_2.l(a, userId));
    }


    /**
     * Same guard pattern as setUserId. The name reaches a_2.i0 unchecked.
     */
    public static void setVersionName(@NonNull String versionName) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to setVersionName. Flurry is not initialized");
            return;
        }

        a.m(new a_2.i0(a, versionName));
    }


    /**
     * Mirror of addListener using a_2.v. Its f2_2.q message names the call unregisterListener.
     */
    public static void removeListener(@NonNull AnalyticsListener listener) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to unregisterListener. Flurry is not initialized");
            return;
        }

        a.m(new a_2.v(a, listener));
    }


    /**
     * pc goes to static a_2.A with no null or a_2.k check. true is returned whenever
     * isSdkSupported passes.
     */
    public static synchronized boolean setPrivacyConfig(@NonNull PrivacyConfig pc) {
        if (!isSdkSupported()) return false;

        a_2.u();
        a_2.A(pc);
        return true;
    }

    /**
     * Reads through static a_2.G without the support check the setters make. The class lock keeps
     * it from running while either setter is mid-call.
     */
    public static synchronized PrivacyConfig getPrivacyConfig() {
        a_2.u();
        return a_2.G();
    }


    /**
     * Holds start-time settings in public fields, and each setter returns this for chaining.
     * Nothing is applied until start reads the fields. Defaults: logs on at level 5, 10000 ms
     * continue-session time, session tracking and background sessions on, and pinning, crash
     * capture, location and forced start off.
     */
    public static class SessionBuilder {
        public PrivacyConfig privacyConfig;
        public AnalyticsListener listener = null;
        public boolean logsDisabled = false;
        public int logLevel = 5;
        public long continueSessionMillis = 10000L;
        public boolean sessionTrackingEnabled = true;
        public boolean backgroundSessionsEnabled = true;
        public boolean sslPinningEnabled = false;
        public boolean captureUncaughtExceptions = false;
        public int sessionPolicy = LogLevel.DEFAULT;
        public List<AnalyticsModule> modules = new ArrayList<>();
        public boolean locationEnabled = false;
        public boolean forceStartSession = false;

        /**
         * Returns silently on unsupported devices but throws on an empty key instead of logging.
         * The context and key go to g0_2 and p0_2 before the a_2.k check, so a second start still
         * assigns p0_2.a().b before being rejected.
         */
        public void start(@NonNull Context context, @NonNull String apiKey) {
            if (!FlurryAgent.isApiSupported()) return;

            if (TextUtils.isEmpty(apiKey)) {
                throw new IllegalArgumentException("API key not specified");
            }

            g0_2.b(context);

            p0_2.a().b = apiKey;

            a_2 a = a_2.u();

            if (com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to Init. Flurry is already initialized");
                return;
            }
            f2_2.q("FlurryAgentImpl", "Initializing Flurry SDK");
            if (com.flurry.sdk.a_2.k.get()) {
                f2_2.i(2, "FlurryAgentImpl", "Overridden call to register. Flurry is already initialized");
            }
            // a.j now refers to this builder's own list object, which getModules returns. The same
            // list is also passed to a_2.k for m.
            a.j = this.modules;
            x3_2.a();
            a.m(new a_2.k(a, context, this.modules));

            // Copy each configured value into its matching holder
            u6_2 source = u6_2.a();
            c9_2 target = c9_2.a();
            // The pairs are fixed line by line and don't follow the letters: source.g goes to
            // target.a, and source.a goes to target.i. A field change in either class must be
            // matched here. When c9_2.a() returns null, the whole copy is skipped.
            if (target != null) {
                target.a.z(source.g);
                target.b.z(source.h);
                target.c.z(source.e);
                target.d.z(source.f);
                target.e.z(source.k);
                target.f.z(source.c);
                target.g.z(source.d);
                target.h.z(source.j);
                target.i.z(source.a);
                target.j.z(source.i);
                target.k.z(source.b);
                target.l.z(source.l);
                target.n.z(source.m);
                target.o.z(source.n);
                target.p.z(source.o);
            }
            // The next three builder values land on holders a, f and l after their z calls above.
            // This means sslPinningEnabled, sessionTrackingEnabled and privacyConfig are set after
            // whatever source supplied.
            p0_2.a().c();
            c9_2.a().i.a();
            c9_2.a().a.D(this.sslPinningEnabled);
            c9_2.a().f.l = this.sessionTrackingEnabled;
            // A null privacyConfig leaves holder l with whatever its z call gave it.
            if (this.privacyConfig != null) {
                c9_2.a().l.B(this.privacyConfig);
            }
            // f2_2.a gets the inverse of logsDisabled, and f2_2.b gets logLevel with no range
            // check.
            if (this.logsDisabled) {
                f2_2.a = false;
            } else {
                f2_2.a = true;
            }
            f2_2.b = this.logLevel;
            // The four hand-offs to m keep this order: continue-session time with the listener,
            // background sessions with crash capture, session policy with the context, then
            // location.
            a.m(new a_2.c(a, this.continueSessionMillis, this.listener));
            a.m(new a_2.c0(a, this.backgroundSessionsEnabled, this.captureUncaughtExceptions));
            a.m(new a_2.o(a, this.sessionPolicy, context));
            a.m(new a_2.a0(a, this.locationEnabled));
            // The flag is set only after every start-time object has been passed to m. Until this
            // line, any method that checks a_2.k.get() on another thread is still turned away.
            com.flurry.sdk.a_2.k.set(true);
            // z gets the application context rather than the one passed in, even when the caller
            // passed an Activity.
            if (this.forceStartSession) {
                f2_2.i(2, "FlurryAgentImpl", "Force start session");
                a.z(context.getApplicationContext());
            }
        }

        /**
         * Sets whether to enable session tracking for the application.
         * The default setting for this function is {@code true}.
         *
         * @param sessionTrackingEnabled Whether to enable session tracking for the application
         * @return This builder
         */
        public SessionBuilder setSessionTrackingEnabled(boolean sessionTrackingEnabled) {
            this.sessionTrackingEnabled = sessionTrackingEnabled;
            return this;
        }

        /**
         * Shares the privacyConfig field with setGppConsent, so whichever is called last decides
         * what start applies.
         */
        public SessionBuilder setPrivacyConfig(@NonNull PrivacyConfig privacyConfig) {
            this.privacyConfig = privacyConfig;
            return this;
        }


        /**
         * FlurryAgent.setContinueSessionMillis raises small values, but this setter keeps the
         * current value. Passing 3000 leaves the default of 10000.
         */
        public SessionBuilder setContinueSessionMillis(long continueSessionMillis) {
            // Values below 5000 ms are ignored
            if (continueSessionMillis >= 5000)
                this.continueSessionMillis = continueSessionMillis;
            return this;
        }

        public SessionBuilder setLocationEnabled(boolean locationEnabled) {
            this.locationEnabled = locationEnabled;
            return this;
        }

        /**
         * Runs the same two checks as the static setGppConsent. A rejected call keeps the current
         * privacyConfig and returns the builder instead of false.
         */
        public SessionBuilder setGppConsent(@NonNull String gppString, @NonNull Set<Integer> sectionIds) {
            if (TextUtils.isEmpty(gppString)) {
                f2_2.k("FlurryAgent", "GPP string is invalid.");
                return this;
            }
            if (sectionIds == null || sectionIds.isEmpty()) {
                f2_2.k("FlurryAgent", "GPP section Ids is empty.");
                return this;
            }
            this.privacyConfig = new GppConsent(gppString, sectionIds);
            return this;
        }

        public SessionBuilder setBackgroundSessionsEnabled(boolean backgroundSessionsEnabled) {
            this.backgroundSessionsEnabled = backgroundSessionsEnabled;
            return this;
        }

        /**
         * start passes the listener to a_2.c together with continueSessionMillis. While unset it
         * stays null.
         */
        public SessionBuilder setListener(@NonNull AnalyticsListener listener) {
            this.listener = listener;
            return this;
        }

        public SessionBuilder setLogsDisabled(boolean disable) {
            this.logsDisabled = disable;
            return this;
        }

        /**
         * Stored without a range check and copied into f2_2.b by start.
         */
        public SessionBuilder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        /**
         * The module's canonical class name must pass j2_2.e. Otherwise IllegalArgumentException
         * is thrown and the list is unchanged. Duplicates are not filtered, so adding one module
         * twice lists it twice.
         */
        public SessionBuilder addModule(@NonNull AnalyticsModule module) throws IllegalArgumentException {
            if (!j2_2.e(module.getClass().getCanonicalName())) {
                String message = "The Flurry module you have registered is invalid: " + module.getClass().getCanonicalName();
                throw new IllegalArgumentException(message);
            }
            modules.add(module);
            return this;
        }

        /**
         * Passed to a_2.o along with the context at start, with no range check.
         */
        public SessionBuilder setSessionPolicy(int sessionPolicy) {
            this.sessionPolicy = sessionPolicy;
            return this;
        }

        /**
         * Ignores its argument and does not touch locationEnabled or any other field.
         */
        @Deprecated
        public SessionBuilder setDeprecatedFlag(boolean locationEnabled) {
            return this;
        }


        /**
         * Sets whether or not to enable SSL certificate pinning.
         * The default setting for this function is {@code false}.
         *
         * @param enabled Whether certificate pinned SSL requests should be attempted
         * @return The builder reference with SSL pinning setting
         */
        public SessionBuilder setSslPinningEnabled(boolean enabled) {
            this.sslPinningEnabled = enabled;
            return this;
        }

        /**
         * This flag tells the SDK to start a session as soon as initialization has completed.
         *
         * @param forceSessionStart {@code True} if the SDK should start session immediately, if not {@code false}
         * @return This builder
         */
        public SessionBuilder setForceStartSession(boolean forceSessionStart) {
            this.forceStartSession = forceSessionStart;
            return this;
        }


        /**
         * start sends this together with backgroundSessionsEnabled in one a_2.c0 object.
         */
        public SessionBuilder setCaptureUncaughtExceptions(boolean enabled) {
            this.captureUncaughtExceptions = enabled;
            return this;
        }

    }

    /**
     * Returns null on unsupported devices. Otherwise it returns whatever J gives, with no a_2.k
     * check.
     */
    public static String getSessionId() {
        if (!isSdkSupported()) return null;

        a_2 a = a_2.u();
        return a.J();
    }

    /**
     * Returns false on unsupported devices. Otherwise it returns the static a_2.L result without
     * going through the instance.
     */
    public static boolean isSessionActive() {
        if (!isSdkSupported()) return false;

        return com.flurry.sdk.a_2.L();
    }


    public static boolean isPaused() {
        if (!isSdkSupported()) return false;

        com.flurry.sdk.a_2 a = a_2.u();
        return a.I();
    }

    /**
     * Empty names are rejected before the init check, so an empty name is reported through f2_2.k
     * even before start.
     */
    public static void logBreadcrumb(@NonNull String crashBreadcrumbName) {
        if (!isSdkSupported()) return;

        if (TextUtils.isEmpty(crashBreadcrumbName)) {
            f2_2.k("FlurryAgent", "Crash breadcrumb cannot be empty.");
            return;
        }

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to logBreadcrumb. Flurry is not initialized");
            return;
        }

        a.m(new a_2.h(a, crashBreadcrumbName));
    }


    /**
     * Checks params against event.mandatoryParams and recommendedParams on the calling thread,
     * then passes the flattened map to a_2.b whatever the outcome. The returned EventResult
     * reflects that check, not what m later does.
     */
    @NonNull
    public static EventResult logEvent(@NonNull AnalyticsEvent event, @Nullable EventParams params) {
        EventResult noEvent = EventResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return noEvent;
        }

        if (event == null) {
            f2_2.k("FlurryAgent", "Event passed to logEvent was null.");
            return noEvent;
        }
        // Null params are allowed and only produce a message. In that case every mandatory key
        // counts as missing, so the result is kFlurryEventParamsMismatched unless the event has
        // none.
        if (params == null) {
            f2_2.n("FlurryAgent", "Event parameters passed to logEvent was null.");
        }

        com.flurry.sdk.a_2 a = a_2.u();

        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to logEvent. Flurry is not initialized");
            return noEvent;
        }

        long timestampMillis = System.currentTimeMillis();
        long timestampElapsed = SystemClock.elapsedRealtime();
        Map<String, String> pCopy = new HashMap<>();
        // These are working copies of the key arrays. Each key found in params is removed, so what
        // remains afterwards is exactly what is missing. A key repeated in an array collapses to
        // one HashSet entry.
        HashSet<AnalyticsEvent.EventParamKey> mandatoryCopy = new HashSet<>(Arrays.asList(event.mandatoryParams));
        HashSet<AnalyticsEvent.EventParamKey> recommendedCopy = new HashSet<>(Arrays.asList(event.recommendedParams));

        if (params != null) {
            // API Validation
            for (Map.Entry<Object, String> param : params.getParams().entrySet()) {
                String key;
                Object eventParam = param.getKey();
                // EventParamKey keys are stored under their name, String keys are stored as given,
                // and keys of any other type are skipped. Since both land in one HashMap, an
                // EventParamKey whose name equals a String key leaves a single entry from
                // whichever came later in iteration.
                if (eventParam instanceof AnalyticsEvent.EventParamKey) {
                    AnalyticsEvent.EventParamKey paramKey = (AnalyticsEvent.EventParamKey) eventParam;
                    if (mandatoryCopy.contains(paramKey)) {
                        // mandatory param, remove from list
                        mandatoryCopy.remove(paramKey);
                    } else if (recommendedCopy.contains(paramKey)) {
                        // recommended param, remove from list
                        recommendedCopy.remove(paramKey);
                    } else {
                        f2_2.s("FlurryAgentImpl", "Log " + event.toString() + " event - not a mandatory nor recommended parameter: " + paramKey);
                    }
                    key = paramKey.name;
                    pCopy.put(key, param.getValue());
                } else if (eventParam instanceof String) {
                    key = (String) eventParam;
                    pCopy.put(key, param.getValue());
                }
            }
        }

        // API Validation
        EventResult ret = pCopy.size() <= 10 ? EventResult.kFlurryEventRecorded : EventResult.kFlurryEventParamsCountExceeded;
        // The count is taken after flattening: 11 distinct keys give
        // kFlurryEventParamsCountExceeded. A missing mandatory key then replaces that with
        // kFlurryEventParamsMismatched. Missing recommended keys only log.
        if (!mandatoryCopy.isEmpty()) {
            f2_2.k("FlurryAgentImpl", "Log " + event.toString() + " event - Missing mandatory parameters: " + mandatoryCopy);
            ret = EventResult.kFlurryEventParamsMismatched;
        }
        if (!recommendedCopy.isEmpty()) {
            f2_2.s("FlurryAgentImpl", "Log " + event.toString() + " event - Missing recommended parameters: " + recommendedCopy);
        }

        // Sent even when ret reports a mismatch or too many params. Both timestamps were taken
        // before validation.
        a.m(new a_2.b(a, event, pCopy, timestampMillis, timestampElapsed));
        return ret;
    }

    /**
     * Passes an immutable empty map to x with both flags false and returns x's result. No null or
     * a_2.k check is made here.
     */
    @NonNull
    public static EventResult logSimpleEvent(@NonNull String eventName) {
        EventResult noEvent = EventResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return noEvent;
        }
        return com.flurry.sdk.a_2.u().x(eventName, Collections.<String, String>emptyMap(), false, false);
    }


    /**
     * A null eventName fails at once. Null eventParams only log and are still passed to x as null.
     */
    @NonNull
    public static EventResult logEventWithParams(@NonNull String eventName, @NonNull Map<String, String> eventParams) {
        EventResult noEvent = EventResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return noEvent;
        }

        if (eventName == null) {
            f2_2.k("FlurryAgent", "String eventId passed to logEvent was null.");
            return noEvent;
        }
        if (eventParams == null) {
            f2_2.n("FlurryAgent", "String parameters passed to logEvent was null.");
        }

        return com.flurry.sdk.a_2.u().x(eventName, eventParams, false, false);
    }

    /**
     * Same checks as logEventWithParams. The caller's takeScreenshot fills x's third argument and
     * the fourth is true, as in logTimedEvent.
     */
    @NonNull
    public static EventResult logTimedEventWithParams(@NonNull String eventName, @NonNull Map<String, String> eventParams, boolean takeScreenshot) {
        EventResult noEvent = EventResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return noEvent;
        }

        if (eventName == null) {
            f2_2.k("FlurryAgent", "String eventId passed to logEvent was null.");
            return noEvent;
        }
        if (eventParams == null) {
            f2_2.n("FlurryAgent", "String parameters passed to logEvent was null.");
        }

        return com.flurry.sdk.a_2.u().x(eventName, eventParams, takeScreenshot, true);
    }


    /**
     * Passes an immutable empty map to x, with takeScreenshot third and true fourth.
     */
    @NonNull
    public static EventResult logTimedEvent(@NonNull String eventName, boolean takeScreenshot) {
        EventResult noEvent = EventResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return noEvent;
        }

        return com.flurry.sdk.a_2.u().x(eventName, Collections.<String, String>emptyMap(), takeScreenshot, true);
    }

    /**
     * Calls x with true then false, a pair that only the two end methods pass, and discards the
     * EventResult.
     */
    public static void endTimedEvent(@NonNull String eventName) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2.u().x(eventName, Collections.emptyMap(), true, false);
    }

    /**
     * Same as endTimedEvent but with the caller's map, passed on without a copy or a null check.
     */
    public static void endTimedEventWithParams(@NonNull String eventName, @NonNull Map<String, String> parameters) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2.u().x(eventName, parameters, true, false);
    }


    /**
     * Returns kFlurryEventRecorded whenever isSdkSupported passes. There is no a_2.k check and no
     * argument check, and the result does not depend on what m does with the a_2.e object.
     */
    @NonNull
    public static EventResult logPurchase(@NonNull String sku, @NonNull String orderId, int numItems, double itemPriceInMicros, @NonNull String currency, @NonNull String tier, @Nullable Map<String, String> parameters) {
        EventResult noEvent = EventResult.kFlurryEventFailed;
        if (!isSdkSupported()) {
            return noEvent;
        }

        a_2 a = a_2.u();
        long timestampMillis = System.currentTimeMillis();
        long timestampElapsed = SystemClock.elapsedRealtime();
        Map<String, String> pCopy = new HashMap<>();

        if (parameters != null) {
            // API Validation
            pCopy.putAll(parameters); // NPE protection
        }

        a.m(new a_2.e(a, sku, orderId, numItems, itemPriceInMicros, currency, tier, pCopy, timestampMillis, timestampElapsed));
        return EventResult.kFlurryEventRecorded;
    }


    /**
     * Same shape as logPurchase: two timestamps and a copied map go to a_2.d with resultCode and
     * data. There is no a_2.k check, and data is passed on without being inspected.
     */
    public static void logIntentEvent(int resultCode, Intent data, @Nullable Map<String, String> parameters) {
        if (!isSdkSupported()) return;

        a_2 a = a_2.u();
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // pairing it with currentTimeMillis keeps an order even if the device clock is moved.
        long timestampMillis = System.currentTimeMillis();
        long timestampElapsed = SystemClock.elapsedRealtime();
        Map<String, String> pCopy = new HashMap<>();

        if (parameters != null) {
            pCopy.putAll(parameters); // NPE protection
        }

        a.m(new a_2.d(a, resultCode, data, pCopy, timestampMillis, timestampElapsed));
    }

    /**
     * An Activity context only produces a message through f2_2.e, and nothing is passed to m, even
     * after start. Any other Context needs a_2.k to be set and leads to an a_2.n0 hand-off.
     */
    public static void startSession(@NonNull Context context) {
        if (!isSdkSupported()) return;

        a_2 a = a_2.u();
        if (context instanceof Activity) {
            f2_2.e("FlurryAgentImpl", "Activity's session is controlled by Flurry SDK");
        } else {
            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to onStartSession. Flurry is not initialized");
                return;
            }
            a.m(new a_2.n0(a));
        }
    }


    /**
     * Unlike the overload that takes a map, this one does not check the strings for emptiness, and
     * it passes null params to B.
     */
    public static void onError(@NonNull String errorId, @NonNull String message, @NonNull String errorClass) {
        if (!isSdkSupported()) {
            return;
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length > 4) {
            // Leave out the first four frames of the reported stack trace
            StackTraceElement[] ste = new StackTraceElement[stackTrace.length - 4];
            System.arraycopy(stackTrace, 4, ste, 0, ste.length);
            stackTrace = ste;
        }
        com.flurry.sdk.a_2.u().B(errorId, message, errorClass, null, stackTrace);
    }

    /**
     * Each method follows one shape: the isApiSupported check, the a_2.k check, then one nested
     * a_2 object for m. Names and values are not validated here.
     */
    public static class UserPropertyApi {

        public static final String purchaserKey = "Flurry.Purchaser";
        public static final String subscriberKey = "Flurry.Subscriber";
        public static final String currencyPreferenceKey = "Flurry.CurrencyPreference";
        public static final String registeredUserKey = "Flurry.RegisteredUser";

        /**
         * value may be null and goes to a_2.q unchanged. The list form below uses a_2.r.
         */
        public static void setUserProperty(@NonNull String propertyName, @Nullable String value) {
            if (!FlurryAgent.isApiSupported()) return;
            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.set. Flurry is not initialized");
                return;
            }

            a.m(new a_2.q(a, propertyName, value));
        }


        public static void setUserPropertyValues(@NonNull String propertyName, @Nullable List<String> values) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.set. Flurry is not initialized");
                return;
            }

            a.m(new a_2.r(a, propertyName, values));
        }


        /**
         * Single-value add through a_2.s. The list form below uses a_2.t. Both share one f2_2.q
         * message.
         */
        public static void addUserProperty(@NonNull String propertyName, @NonNull String value) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.add. Flurry is not initialized");
                return;
            }

            a.m(new a_2.s(a, propertyName, value));
        }


        public static void addUserPropertyValues(@NonNull String propertyName, @NonNull List<String> values) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.add. Flurry is not initialized");
                return;
            }

            a.m(new a_2.t(a, propertyName, values));
        }


        /**
         * Passes only the name, through a_2.y.
         */
        public static void flagUserProperty(@NonNull String propName) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.flag. Flurry is not initialized");
                return;
            }

            a.m(new a_2.y(a, propName));
        }


        /**
         * Removes by name only, through a_2.x. The next two methods remove one value through the
         * nested class a_2.u, which is distinct from the static a_2.u() accessor, or a list
         * through a_2.w.
         */
        public static void removeUserProperty(@NonNull String propertyName) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.remove. Flurry is not initialized");
                return;
            }

            a.m(new a_2.x(a, propertyName));
        }


        public static void removeUserPropertyValue(@NonNull String propertyName, @NonNull String value) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.remove. Flurry is not initialized");
                return;
            }

            a.m(new a_2.u(a, propertyName, value));
        }

        public static void removeUserPropertyValues(@NonNull String propertyName, @NonNull List<String> values) {
            if (!FlurryAgent.isApiSupported()) return;

            a_2 a = a_2.u();

            if (!com.flurry.sdk.a_2.k.get()) {
                f2_2.q("FlurryAgentImpl", "Invalid call to UserProperties.remove. Flurry is not initialized");
                return;
            }

            a.m(new a_2.w(a, propertyName, values));
        }
    }

    /**
     * Alias for isSdkSupported, so it also logs each time the check fails.
     */
    public static boolean isApiSupported() {
        return isSdkSupported();
    }

    /**
     * Passes null params straight to C on the a_2 instance.
     */
    public static void addNamedValue(@NonNull String name, @NonNull String value) {
        com.flurry.sdk.a_2.u().C(name, value, null);
    }

    /**
     * Params go to C without being copied, so C sees the caller's own map.
     */
    public static void addNamedValue(@NonNull String name, @NonNull String value, Map<String, String> params) {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2.u().C(name, value, params);
    }

    /**
     * name must be non-empty, checked before the a_2.k flag. A null value is allowed and passed to
     * a_2.n.
     */
    public static void addSessionProperty(@NonNull String name, @Nullable String value) {
        if (!isSdkSupported()) return;

        if (TextUtils.isEmpty(name)) {
            f2_2.k("FlurryAgent", "Session property name was empty");
            return;
        }

        com.flurry.sdk.a_2 a = a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to addSessionProperty. Flurry is not initialized");
            return;
        }

        a.m(new a_2.n(a, name, value));
    }

    /**
     * Every guarded method calls this, so a failing h3_2.g(16) writes a message through f2_2.k on
     * each call, with 16 formatted in using the default locale.
     */
    public static boolean isSdkSupported() {
        if (!h3_2.g(16)) {
            f2_2.k("FlurryAgent", String.format(Locale.getDefault(), "Device SDK Version older than %d", 16));
            return false;
        }
        return true;
    }

    /**
     * Needs start to have run. Otherwise nothing reaches a_2.b0.
     */
    public static void deleteData() {
        if (!isSdkSupported()) return;

        com.flurry.sdk.a_2 a = a_2.u();
        if (!com.flurry.sdk.a_2.k.get()) {
            f2_2.q("FlurryAgentImpl", "Invalid call to deleteData. Flurry is not initialized");
            return;
        }

        a.m(new a_2.b0(a));
    }

    /**
     * Returns a.j itself, not a copy. After start this is the builder's modules list object, so
     * changes made through it are seen by every holder of that list.
     */
    @NonNull
    public static List<AnalyticsModule> getModules() {
        return a_2.u().j;
    }

    /**
     * Return the version code of this SDK version
     *
     * @return The version code
     */
    public static int getVersionCode() {
        // a_2.u() and s0_2.a() are called and their results ignored. The returned value is a fixed
        // constant.
        a_2.u();
        s0_2.a();
        return 339;
    }

    /**
     * Calls a_2.u() first, then returns the static a_2.H result, with no support or a_2.k check.
     */
    public static String getInstanceId() {
        a_2.u();
        return com.flurry.sdk.a_2.H();
    }

    /**
     * Same pattern as getInstanceId, returning the static a_2.F result.
     */
    public static String getAgentVersion() {
        a_2.u();
        return com.flurry.sdk.a_2.F();
    }
}
