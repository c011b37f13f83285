/*
 * Checks that registering an empty anonymous BreadcrumbHandler writes a failure message as the
 * first log entry under the SPGF.CRASHLYTICS tag.
 */
package breadcrumbs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BreadcrumbHandlerRegistrarTest {
    @Test
    public void registrationWritesThatItFailed() {
        new BreadcrumbHandlerRegistrar().registerBreadcrumbHandler(new BreadcrumbHandler() {
        });
        assertEquals("Could not register handler for breadcrumbs events.",
                ShadowLog.getLogsForTag("SPGF.CRASHLYTICS").get(0).msg);
    }
}
