package sns;

import android.content.Context;

/**
 * A sign-in provider; each call names the platform (e.g. "Google") it is meant for.
 */
public interface GameService
{
    void initialize(Context context, SignInCallback signInCallback);

    boolean isSupported(String platform);

    boolean isSignedIn(String platform);

    void signIn(String platform, String extra);

    void signOut(String platform);
}
