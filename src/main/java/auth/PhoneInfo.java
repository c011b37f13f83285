package auth;

/**
 * Base of the sign-in infos that carry a phone number; subclasses set and check it.
 */
public abstract class PhoneInfo {

    public String phoneNumber;
}
