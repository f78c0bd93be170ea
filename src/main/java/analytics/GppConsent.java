/*
 * Immutable value pairing a GPP consent string with its section ids, usable wherever a
 * PrivacyConfig is taken.
 */
package analytics;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A GPP consent string with the section ids it covers.
 */
public final class GppConsent implements PrivacyConfig {
    public final String gppString;
    public final Set<Integer> sectionIds;

    public GppConsent(String gppString, Set<Integer> sectionIds) {
        this.gppString = gppString;
        // Copied, then wrapped, so the caller's later changes to its set don't show here.
        this.sectionIds = Collections.unmodifiableSet(new HashSet<>(sectionIds));
    }

    @Override
    public String toString() {
        return "GppConsent(" + gppString + ", " + sectionIds + ")";
    }
}
