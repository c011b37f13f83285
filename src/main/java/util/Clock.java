package util;

import java.util.Random;

/**
 * Wall-clock time and the random jitter added to retry backoffs.
 */
public class Clock {
    private static final Clock INSTANCE = new Clock();
    private static final int MAX_JITTER_MILLIS = 1000;

    private final Random random = new Random();

    public static Clock getInstance() {
        return INSTANCE;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // Between 0 and MAX_JITTER_MILLIS - 1, so retries from many clients spread out.
    public long randomDelayMillis() {
        return random.nextInt(MAX_JITTER_MILLIS);
    }
}
