package sync.retry;

import util.Clock;

import java.util.concurrent.TimeUnit;

/**
 * Defines a {@link RetryPolicy} which parses an HTTP status code and recommends a delay before
 * making the next request.
 *
 * <p>When the HTTP status is successful, no delay is returned. When the HTTP status is retryable,
 * an exponential backoff is returned. For other cases, a default delay is returned.
 *
 */
public class RetryPolicy {

    /**
     * Used for any status that is not retryable, including 4xx other than 429 and 401/404, so
     * those wait a full day.
     */
    public static final long DEFAULT_DELAY_MILLIS = TimeUnit.HOURS.toMillis(24);
    public static final long MAX_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(30);

    public final Clock clock;
    public int failureCount;
    public long retryAtMillis;

    public RetryPolicy() {
        clock = Clock.getInstance();
    }

    // Too many requests or any server error triggers the exponential backoff.
    public static boolean isRetryableStatus(int status) {
        return status == 429 || (status >= 500
                && status < 600);
    }

    // For the given HTTP status, check if it succeeded or
    // specifically failed for a non-network reason --
    // 401 UNAUTHORIZED and 404 NOT FOUND -- which still
    // correspond to a successful communication with the server.
    public static boolean isSuccessStatus(int status) {
        return (status >= 200 && status < 300)
                || status == 401
                || status == 404;
    }

    /**
     * Exponential part is 2^failureCount, e.g. failureCount 3 gives 8 plus
     * clock.randomDelayMillis(). The total is capped at MAX_BACKOFF_MILLIS (30 minutes).
     */
    public final synchronized long computeDelay(int status) {
        if (!isRetryableStatus(status)) {
            return DEFAULT_DELAY_MILLIS;
        }

        double backoff = Math.pow(2.0, failureCount) + clock.randomDelayMillis();
        return (long) Math.min(backoff, MAX_BACKOFF_MILLIS);
    }

    public synchronized boolean isReadyToRetry() {
        // With no recorded failures the stale retryAtMillis is ignored. Otherwise the current time
        // must be strictly past it.
        return failureCount == 0 || clock.currentTimeMillis() > retryAtMillis;
    }

    public final synchronized void reset() {
        failureCount = 0;
    }

    // Call to notify this policy of a new HTTP network result.
    public synchronized void recordResult(int status) {
        if (isSuccessStatus(status)) {
            reset();
            return;
        }

        // Incremented before computing the delay, so the first failure already uses 2^1.
        failureCount++;
        long delay = computeDelay(status);
        retryAtMillis = clock.currentTimeMillis() + delay;
    }
}
