package analytics;

/**
 * Outcome of an event logging call.
 */
public enum EventResult {
    kFlurryEventFailed,
    kFlurryEventRecorded,
    kFlurryEventParamsCountExceeded,
    kFlurryEventParamsMismatched
}
