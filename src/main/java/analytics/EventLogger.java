/*
 * Contract for reporting a named event together with a Bundle of parameters.
 */
package analytics;

import android.os.Bundle;

public interface EventLogger {
    void logEvent(String name, Bundle params);
}
