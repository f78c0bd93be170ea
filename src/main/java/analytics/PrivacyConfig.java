package analytics;

/**
 * A privacy setting applied with {@link FlurryAgent#setPrivacyConfig} or
 * {@link FlurryAgent.SessionBuilder#setPrivacyConfig}, and read back with
 * {@link FlurryAgent#getPrivacyConfig}.
 */
public interface PrivacyConfig {
}
