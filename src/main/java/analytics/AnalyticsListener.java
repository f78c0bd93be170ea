package analytics;

/**
 * Receives analytics session notices. Registered through {@link ClashMaster#addListener},
 * {@link ClashMaster#removeListener} or {@link ClashMaster.SessionBuilder#setListener}.
 */
public interface AnalyticsListener {
}
