/*
 * Immutable result of an authentication attempt, holding a status, a message and a suggested retry
 * delay; AutoValue generates the implementation and its builder.
 */
package sync.retry;

import com.google.auto.value.AutoValue;

@AutoValue
abstract public class AuthResult {

    public enum Status {
        OK,
        BAD_CONFIG,
        AUTH_ERROR,
    }

    public abstract Status status();

    public abstract String message();

    /**
     * @return The suggested delay in milliseconds before retrying.
     */
    public abstract long delayMillis();

    public static AuthResult.Builder builder() {
        // The delay is preset to zero, so callers only need to set status and message before
        // build.
        return new AutoValue_AuthResult.Builder().setDelayMillis(0);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract AuthResult.Builder setStatus(Status status);

        public abstract AuthResult.Builder setMessage(String message);

        public abstract AuthResult.Builder setDelayMillis(long delayMillis);

        public abstract AuthResult build();
    }

}
