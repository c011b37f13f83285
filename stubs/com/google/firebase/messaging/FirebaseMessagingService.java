// Stand-in for FCM's receiving service (com.google.firebase.messaging.FirebaseMessagingService), which
// is not served here: hands each delivered message intent to onMessageReceived and each new token to
// onNewToken, as Google Play services delivers them.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service
{
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message)
    {
        Log.w("FirebaseMessaging", "no handler for message " + message.getData());
    }

    public void onNewToken(String token)
    {
        Log.w("FirebaseMessaging", "no handler for new token " + token);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (ACTION_NEW_TOKEN.equals(intent.getAction()))
            onNewToken(intent.getStringExtra("token"));
        else if (ACTION_MESSAGE.equals(intent.getAction()))
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
