// Stand-in for Google Sign-In's entry point (com.google.android.gms.auth.api.signin.GoogleSignIn,
// play-services-auth): builds the client and reads the account from the sign-in activity's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn
{
    /** The result data's extra holding the account: a Bundle with "id", "idToken" and "email". */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn()
    {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The account the host handed back in the result's data; a result without one fails as
     * cancelled.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        Bundle account = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (account == null)
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        return Tasks.forResult(new GoogleSignInAccount(account.getString("id"), account.getString("idToken"),
                account.getString("email")));
    }
}
