package analytics;

/**
 * Level constants; {@link #DEFAULT} is the session builder's default session policy.
 */
public final class LogLevel {
    public static final int DEFAULT = 0;

    private LogLevel() {
    }
}
