package analytics;

/**
 * Holder of the callback type passed to {@link ClashMaster#addCallback}.
 */
public final class SdkCallbacks {
    private SdkCallbacks() {
    }

    /** A callback registered with {@link ClashMaster#addCallback}. */
    public interface Callback {
    }
}
