package push;

/**
 * A registration outcome: registrationId on success, else null with errorMessage set.
 */
public class PushNotificationPayload
{
    public String registrationId;
    public String errorMessage;
}
