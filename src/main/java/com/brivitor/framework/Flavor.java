package com.brivitor.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.brivitor.framework.fs.FileOperationCallback;
import com.brivitor.framework.notification.RemoteNotificationRegistrar;
import com.brivitor.framework.notification.serviceprovider.fcm.FcmNotificationService;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.oblanex.AssetPackDelivery;
import billing.BillingManager;
import billingapi.BillingService;
import push.PushNotificationPayload;
import push.RemoteNotificationService;
import signin.GoogleSignInProvider;
import sns.GameService;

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
     * The flavor's remote notification services, in order of preference: Firebase Messaging.
     */
    public static RemoteNotificationService[] createRemoteNotificationServices()
    {
        return new RemoteNotificationService[] { new FcmNotificationService(Utils.getCurrentContext()) };
    }

    /**
     * Reports a refreshed push token, or the error that came instead, as a registration result.
     */
    public static void sendNotificationToken(String token, String error)
    {
        PushNotificationPayload data = new PushNotificationPayload();
        data.registrationId = token;
        data.errorMessage = error;
        RemoteNotificationRegistrar.sendRegistrationResult(data);
    }

    /**
     * Google sign-in: always the one provider instance, whose asynchronous results report through
     * the callback it was initialized with.
     */
    public static GameService createGameService()
    {
        return GoogleSignInProvider.getInstance();
    }

    /**
     * Hands a result the SDK bridge did not consume to the sign-in provider, which takes only its
     * legacy sign-in request code.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        GoogleSignInProvider.getInstance().handleLegacyActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The flavor's store billing: Play Billing through BillingManager.
     */
    public static BillingService createBillingService()
    {
        return BillingManager.getInstance();
    }

    /**
     * Lets billing look for purchases made while the game was away.
     */
    public static void onResume()
    {
        resumedAt = SystemClock.elapsedRealtime();
        BillingManager.getInstance().onResume();
    }

    /**
     * Ends the billing connection.
     */
    public static void Release()
    {
        BillingManager.getInstance().release();
    }

    /**
     * Hands the pack to Play Asset Delivery; the callback hears "completed" with the pack's path
     * at once when it is installed, else each state of its fetch.
     */
    public static void requestPlayAssetPack(String packName, FileOperationCallback callback)
    {
        AssetPackDelivery.registerCallback(packName, callback);
    }

    /**
     * Stops hearing pack states.
     */
    public static void releasePlayAssetListener()
    {
        AssetPackDelivery.stopListening();
    }

    /**
     * Cancels the pack's download and fetches it again.
     */
    public static void restartDownloadPlayAssetPack(String packName)
    {
        AssetPackDelivery.restartDownload(packName);
    }

    /** When the game last came to the front, for the engagement time onPause reports. */
    private static long resumedAt = -1;

    /**
     * Starts the flavor's Firebase app, which its analytics and messaging work in.
     */
    public static void init()
    {
        FirebaseApp.initializeApp(Utils.getCurrentContext());
    }

    /**
     * Tells the flavor's analytics how long the game was in front since it last resumed.
     */
    public static void onPause()
    {
        if (resumedAt < 0)
            return;
        Bundle params = new Bundle();
        params.putLong("engagement_time_msec", SystemClock.elapsedRealtime() - resumedAt);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent("user_engagement", params);
        resumedAt = -1;
    }
}
