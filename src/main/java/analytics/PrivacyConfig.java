package analytics;

/**
 * A privacy setting applied with {@link ClashMaster#setPrivacyConfig} or
 * {@link ClashMaster.SessionBuilder#setPrivacyConfig}, and read back with
 * {@link ClashMaster#getPrivacyConfig}.
 */
public interface PrivacyConfig {
}
