package push;

/**
 * The receiver that a RemoteNotificationService reports its registration to.
 */
public interface RegistrationCallback
{
    void onRegistrationResult(PushNotificationPayload data);
}
