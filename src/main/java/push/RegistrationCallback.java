package push;

/**
 * Marks the receiver that a RemoteNotificationService reports its registration to.
 */
public interface RegistrationCallback
{
}
