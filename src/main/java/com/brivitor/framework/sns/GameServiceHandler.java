package com.brivitor.framework.sns;

import com.brivitor.framework.Utils;

import app.device.StringUtils;
import sns.GameService;
import sns.SignInCallback;

import java.util.HashMap;

/**
 * Singleton bridge between the game and the provider's GameService (sign-in). As the service's
 * callback it turns each result into one message.
 */
public class GameServiceHandler implements SignInCallback
{
    static GameServiceHandler INSTANCE = null;
    private GameService service = null;

    /**
     * The service comes from whichever provider Utils reports at the first getInstance call, and is
     * initialized there with this handler as its callback.
     */
    private GameServiceHandler()
    {
        service = Utils.getCurrentProvider().createGameService();
        service.initialize(Utils.getCurrentContext(), this);
    }

    public static GameServiceHandler getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new GameServiceHandler();
        }
        return INSTANCE;
    }

    public void signIn(final String platform, final String extra)
    {
        service.signIn(platform, extra);
    }

    public void signOut(final String platform)
    {
        service.signOut(platform);
    }

    public boolean isSignedIn(final String platform)
    {
        return service.isSignedIn(platform);
    }

    public boolean isSupported(final String platform)
    {
        return service.isSupported(platform);
    }

    /**
     * Null values are left out of the message; the "error" key is present only when the service
     * reported one.
     */
    @Override
    public void didFinishSignIn(String platform, String uid, String idToken, String email, String error)
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("platform", platform);
        data.put("uid", uid);
        data.put("token", idToken);
        data.put("email", email);
        if (!StringUtils.isNullOrEmpty(error))
        {
            data.put("error", error);
        }
        Utils.sendMessage("DidFinishSignIn", data);
    }

    @Override
    public void didFinishSignOut(String platform)
    {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("platform", platform);
        Utils.sendMessage("DidFinishSignOut", data);
    }
}
