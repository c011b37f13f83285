/*
 * Adapts EventLogger to an AnalyticsConnector by passing each event's name and Bundle through
 * unchanged, with "clx" fixed as the first argument.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

public class AnalyticsEventForwarder implements EventLogger {
    public final AnalyticsConnector analytics;

    public AnalyticsEventForwarder(AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        analytics.logEvent("clx", name, params);
    }
}
