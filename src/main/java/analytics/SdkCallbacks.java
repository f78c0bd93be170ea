package analytics;

/**
 * Holder of the callback type passed to {@link FlurryAgent#addCallback}.
 */
public final class SdkCallbacks {
    private SdkCallbacks() {
    }

    /** A callback registered with {@link FlurryAgent#addCallback}. */
    public interface Callback {
    }
}
