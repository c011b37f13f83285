package connector;

import android.os.Bundle;

/**
 * The analytics service an AnalyticsEventForwarder hands its events to; the caller supplies it.
 */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
