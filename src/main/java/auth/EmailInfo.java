package auth;

/**
 * Base of the sign-in infos that carry an email; subclasses set and check it.
 */
public abstract class EmailInfo {

    public String email;
}
