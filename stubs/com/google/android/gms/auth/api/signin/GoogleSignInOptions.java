// Stand-in for Google Sign-In's options (com.google.android.gms.auth.api.signin.GoogleSignInOptions,
// play-services-auth): what the sign-in activity is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions
{
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    /** The web (server) client id an ID token is requested for; null asks for no token. */
    final String serverClientId;
    final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested)
    {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public static final class Builder
    {
        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options)
        {
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId)
        {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail()
        {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build()
        {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
