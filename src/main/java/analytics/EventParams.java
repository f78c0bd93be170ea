package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters for {@link FlurryAgent#logEvent(AnalyticsEvent, EventParams)}: keys are
 * {@link AnalyticsEvent.EventParamKey}s or Strings (others are ignored), put straight into
 * {@link #getParams()}.
 */
public class EventParams {
    private final Map<Object, String> params = new HashMap<>();

    /** The live parameter map. */
    public Map<Object, String> getParams() {
        return params;
    }
}
