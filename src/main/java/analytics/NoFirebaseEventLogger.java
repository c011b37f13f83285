/*
 * An EventLogger that forwards nothing: each event is dropped, and only a fixed skip message is
 * written through CrashlyticsLogger.
 */
package analytics;

import android.os.Bundle;

import logging.CrashlyticsLogger;

public class NoFirebaseEventLogger implements EventLogger {
    @Override
    public void logEvent(String name, Bundle params) {
        CrashlyticsLogger.getLogger().log("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
