package com.brivitor.framework;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The store flavor's services and SDKs, reached by the game's handlers and GameActivity.
 */
public abstract class Flavor
{
    /**
     * Sends the event to the flavor's analytics (Firebase), with the two values as parameters.
     */
    public static void LogAppEvent(String eventName, String name, String value)
    {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("value", value);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent(eventName, params);
    }

    /**
     * Google sign-in: always the one provider instance, whose asynchronous results report through
     * the callback it was initialized with.
     */
    public static sns.GameService createGameService()
    {
        return signin.GoogleSignInProvider.getInstance();
    }

    /**
     * Hands a result the SDK bridge did not consume to the sign-in provider, which takes only its
     * legacy sign-in request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, android.content.Intent intent)
    {
        signin.GoogleSignInProvider.getInstance().handleLegacyActivityResult(requestCode, resultCode, intent);
    }
}
