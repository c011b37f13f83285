package push;

/**
 * A remote push provider: register hands the result to the callback set before it.
 */
public interface RemoteNotificationService
{
    boolean isAvailable();

    void setCallback(RegistrationCallback callback);

    void register(String[] projectNumbers);

    void unregister();
}
