package com.brivitor.framework;

import android.os.Bundle;

import com.brivitor.framework.notification.RemoteNotificationRegistrar;
import com.brivitor.framework.notification.serviceprovider.fcm.FcmNotificationService;
import com.google.firebase.analytics.FirebaseAnalytics;

import push.PushNotificationPayload;
import push.RemoteNotificationService;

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
}
