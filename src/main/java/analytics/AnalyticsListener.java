package analytics;

/**
 * Receives analytics session notices. Registered through {@link FlurryAgent#addListener},
 * {@link FlurryAgent#removeListener} or {@link FlurryAgent.SessionBuilder#setListener}.
 */
public interface AnalyticsListener {
}
