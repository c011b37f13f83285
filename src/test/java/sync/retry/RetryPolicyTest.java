/*
 * Checks how RetryPolicy turns HTTP statuses into a retry time and failure count, and AuthResult's
 * builder rules. delayAfter() records one status and returns how far retryAtMillis lies beyond the
 * clock read just before, so every delay is measured from that call. The clock is moved with
 * SystemClock to test the boundary of isReadyToRetry().
 */
package sync.retry;

import static org.junit.Assert.*;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// util.Clock is instrumented so its System.currentTimeMillis() follows Robolectric's SystemClock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "util")
public class RetryPolicyTest {
    private static long delayAfter(RetryPolicy policy, int status) {
        long before = SystemClock.uptimeMillis();
        policy.recordResult(status);
        return policy.retryAtMillis - before;
    }

    @Test
    public void serverErrorWaitsUntilRetryTimePasses() {
        RetryPolicy policy = new RetryPolicy();
        long delay = delayAfter(policy, 503);
        // First server error: a delay in [2, 1002).
        assertTrue(delay >= 2 && delay < 2 + 1000);
        assertFalse(policy.isReadyToRetry());
        SystemClock.setCurrentTimeMillis(policy.retryAtMillis);
        // At exactly retryAtMillis it is not yet ready; only one millisecond later is.
        assertFalse(policy.isReadyToRetry());
        SystemClock.setCurrentTimeMillis(policy.retryAtMillis + 1);
        assertTrue(policy.isReadyToRetry());
    }

    @Test
    public void successStatusesResetFailures() {
        // Both ends of 2xx, plus 401 and 404, must reset failureCount to 0 after a 500.
        for (int ok : new int[] { 200, 299, 401, 404 }) {
            RetryPolicy policy = new RetryPolicy();
            policy.recordResult(500);
            policy.recordResult(ok);
            assertEquals(0, policy.failureCount);
            assertTrue(policy.isReadyToRetry());
        }
    }

    @Test
    public void backoffGrowsToCapAndOtherFailuresWaitADay() {
        RetryPolicy policy = new RetryPolicy();
        for (int i = 0; i < 3; i++) {
            policy.recordResult(429);
        }
        long delay = delayAfter(policy, 599);
        // Three 429s then a 599 make the fourth failure; the low end doubles per failure, 2, 4, 8,
        // 16, so the range is [16, 1016).
        assertTrue(delay >= 16 && delay < 16 + 1000);
        for (int i = 0; i < 30; i++) {
            policy.recordResult(500);
        }
        // After 30 more failures the delay equals MAX_BACKOFF_MILLIS exactly, with no range added
        // on top.
        assertEquals(RetryPolicy.MAX_BACKOFF_MILLIS, delayAfter(policy, 500));
        for (int other : new int[] { 400, 403, 600, 302 }) {
            // Statuses outside the backoff and success sets, here 400, 403, 600 and 302, give
            // DEFAULT_DELAY_MILLIS from a fresh policy.
            assertEquals(RetryPolicy.DEFAULT_DELAY_MILLIS, delayAfter(new RetryPolicy(), other));
        }
    }

    @Test
    public void authResultBuilderDefaultsDelayAndNeedsStatusAndMessage() {
        AuthResult result = AuthResult.builder().setStatus(AuthResult.Status.OK).setMessage("ok").build();
        assertEquals(0, result.delayMillis());
        assertEquals(AuthResult.Status.OK, result.status());
        // Building without a status, or without a message, must throw IllegalStateException;
        // delayMillis alone may be left unset and reads 0.
        assertThrows(IllegalStateException.class, () -> AuthResult.builder().setMessage("m").build());
        assertThrows(IllegalStateException.class,
                () -> AuthResult.builder().setStatus(AuthResult.Status.AUTH_ERROR).build());
    }
}
