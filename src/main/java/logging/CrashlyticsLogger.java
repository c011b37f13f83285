/*
 * A single shared logger, reached through getLogger, writes each given line at debug level to
 * android.util.Log under the SPGF.CRASHLYTICS tag.
 */
package logging;

import android.util.Log;

/**
 * Writes Crashlytics lines to android.util.Log under one tag.
 */
public class CrashlyticsLogger {
    private static final String TAG = "SPGF.CRASHLYTICS";
    private static final CrashlyticsLogger DEFAULT_LOGGER = new CrashlyticsLogger();

    public static CrashlyticsLogger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void log(String text) {
        Log.d(TAG, text);
    }
}
