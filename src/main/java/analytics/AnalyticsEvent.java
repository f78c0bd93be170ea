package analytics;

import java.util.Objects;

/**
 * A named event with the parameter keys it must have and the ones it should have, checked by
 * {@link FlurryAgent#logEvent(AnalyticsEvent, EventParams)}.
 */
public class AnalyticsEvent {
    private static final EventParamKey[] NONE = new EventParamKey[0];

    public final String name;
    public final EventParamKey[] mandatoryParams;
    public final EventParamKey[] recommendedParams;

    public AnalyticsEvent(String name, EventParamKey[] mandatoryParams, EventParamKey[] recommendedParams) {
        this.name = name;
        this.mandatoryParams = mandatoryParams != null ? mandatoryParams : NONE;
        this.recommendedParams = recommendedParams != null ? recommendedParams : NONE;
    }

    @Override
    public String toString() {
        return name;
    }

    /** A parameter key; two keys with the same name are the same key. */
    public static class EventParamKey {
        public final String name;

        public EventParamKey(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof EventParamKey && Objects.equals(name, ((EventParamKey) o).name);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
