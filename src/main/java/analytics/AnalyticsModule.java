package analytics;

/**
 * An add-on module registered with {@link FlurryAgent.SessionBuilder#addModule}. A module is
 * accepted only when its class has a canonical name (not an anonymous or local class).
 */
public interface AnalyticsModule {
}
