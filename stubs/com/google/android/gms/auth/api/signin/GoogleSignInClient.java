// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin.GoogleSignInClient,
// play-services-auth): makes the intent that starts the sign-in activity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    /** The action of the sign-in activity, which the host answers with the chosen account. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options)
    {
        this.context = context;
        this.options = options;
    }

    /**
     * Addressed to this app's package; it carries the requested server client id and whether the
     * email is asked for.
     */
    public Intent getSignInIntent()
    {
        return new Intent(ACTION_SIGN_IN)
                .setPackage(context.getPackageName())
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("emailRequested", options.emailRequested);
    }

    /** Nothing is stored on this side: the account lives only in the result handed back. */
    public Task<Void> signOut()
    {
        return Tasks.forResult(null);
    }
}
