/*
 * Robolectric tests of two event loggers. The forwarder must pass each event to its connector with
 * origin "clx", and NoFirebaseEventLogger must write exactly one debug line under the
 * SPGF.CRASHLYTICS tag, which ShadowLog captures.
 */
package analytics;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventLoggersTest {
    @Test
    public void forwarderPassesEventToConnectorWithClxOrigin() {
        List<Object> calls = new ArrayList<>();
        Bundle params = new Bundle();
        params.putString("level", "3");
        // The lambda stands in for the AnalyticsConnector and records its three arguments in call
        // order.
        new AnalyticsEventForwarder((origin, name, p) -> {
            calls.add(origin);
            calls.add(name);
            calls.add(p);
        }).logEvent("level_up", params);
        // Bundle does not override equals, so this checks that the forwarder passes on the very
        // Bundle it was given.
        assertEquals(List.of("clx", "level_up", params), calls);
    }

    @Test
    public void noFirebaseLoggerWritesOneLine() {
        new NoFirebaseEventLogger().logEvent("level_up", new Bundle());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SPGF.CRASHLYTICS");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("Skipping logging Crashlytics event to Firebase, no Firebase Analytics", logs.get(0).msg);
    }
}
