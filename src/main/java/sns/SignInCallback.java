package sns;

/**
 * Receives a GameService's sign-in results; error is empty or null on success.
 */
public interface SignInCallback
{
    void didFinishSignIn(String platform, String uid, String idToken, String email, String error);

    void didFinishSignOut(String platform);
}
