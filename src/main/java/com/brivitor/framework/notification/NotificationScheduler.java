package com.brivitor.framework.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.Logger;
import push.NotificationConfig;
import push.NotificationPresenter;

/**
 * Local push alarms: each alarm's intent points back at this receiver, which shows the push's
 * notification when the alarm fires.
 */
public class NotificationScheduler extends BroadcastReceiver {
    private static final String EXTRA_CONTENT = "NOTIFICATION_CONTENT";
    private static final String EXTRA_ID = "NOTIFICATION_ID";

    /**
     * The request code id keeps each push's alarm apart from the others; its notification is
     * posted under the same id.
     */
    public static PendingIntent createPendingIntent(Context context, String content, int id) {
        Intent intent = new Intent(context, NotificationScheduler.class);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_ID, id);
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A content that is a JSON object is the payload itself; other text becomes the payload's text,
     * under the key the config names for "content-text".
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra(EXTRA_CONTENT);
        Logger.info("SPGF.NOTIFICATION", "local notification due: " + content);
        try {
            JSONObject payload;
            try {
                payload = new JSONObject(content);
            } catch (JSONException notAnObject) {
                payload = new JSONObject().put(NotificationConfig.load(context).getString("content-text"), content);
            }
            new NotificationPresenter(context).show(payload, false, intent.getIntExtra(EXTRA_ID, 0));
        } catch (JSONException e) {
            Logger.error("SPGF.NOTIFICATION", "local notification not shown: " + e.getLocalizedMessage());
        }
    }
}
