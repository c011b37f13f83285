package com.brivitor.framework.notification.serviceprovider.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;

import app.device.Logger;
import app.device.PlayServices;
import push.PushNotificationPayload;
import push.RegistrationCallback;
import push.RemoteNotificationService;

/**
 * Firebase Cloud Messaging as a remote notification service, available where Google Play services
 * are. Registering gets the app's FCM token and reports it to the callback.
 */
public class FcmNotificationService implements RemoteNotificationService {
    private final Context context;
    private RegistrationCallback callback;

    public FcmNotificationService(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        return PlayServices.checkPlayServices(context, false);
    }

    @Override
    public void setCallback(RegistrationCallback callback) {
        this.callback = callback;
    }

    /**
     * FCM takes the sender from the app's Firebase project, so the project numbers are only logged.
     * The result reaches the callback on the main thread.
     */
    @Override
    public void register(String[] projectNumbers) {
        Logger.debug("SPGF.NOTIFICATION", "FCM register for " + Arrays.toString(projectNumbers));
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                PushNotificationPayload data = new PushNotificationPayload();
                if (task.isSuccessful()) {
                    data.registrationId = task.getResult();
                } else {
                    data.errorMessage = task.getException().getLocalizedMessage();
                }
                callback.onRegistrationResult(data);
            }
        });
    }

    @Override
    public void unregister() {
        Logger.debug("SPGF.NOTIFICATION", "FCM unregister");
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().deleteToken();
    }
}
