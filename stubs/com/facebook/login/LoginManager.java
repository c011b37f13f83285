// Stand-in for Facebook Login (com.facebook.login.LoginManager), which is not served here: the
// account comes from the Facebook app, which is not on this device, so a login ends cancelled
// unless a test's own call sets hostAccount (the user id Facebook would hand back).
package com.facebook.login;

import android.app.Activity;

import java.util.Collection;

public class LoginManager
{
    private static final LoginManager INSTANCE = new LoginManager();

    public String hostAccount;
    private String userId;

    public interface Callback
    {
        void onSuccess(String userId);

        void onCancel();
    }

    public static LoginManager getInstance()
    {
        return INSTANCE;
    }

    public boolean isLoggedIn()
    {
        return userId != null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions, Callback callback)
    {
        userId = hostAccount;
        if (userId == null)
            callback.onCancel();
        else
            callback.onSuccess(userId);
    }

    public void logOut()
    {
        userId = null;
    }
}
