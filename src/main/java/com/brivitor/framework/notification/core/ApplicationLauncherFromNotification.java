/*
 * Activity opened from a notification tap that hands the notification's JSON on to the app. It
 * parses the "notification-data" extra, marks it as a launch notification and keeps it in static
 * fields. It then starts the launcher activity and finishes itself. The data is sent at once if
 * NotificationHandler is already initialised; otherwise it waits in pendingData for a later
 * sendPendingNotification call.
 */
package com.brivitor.framework.notification.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivitor.framework.Utils;
import com.brivitor.framework.notification.NotificationHandler;

import java.util.Objects;

import org.json.JSONObject;

import app.device.AppInfo;

public class ApplicationLauncherFromNotification extends Activity {

    /**
     * Static so the data outlives this activity until the app side can take it.
     */
    public static JSONObject pendingData = null;
    public static Boolean isRemote;

    public static void sendPendingNotification() {
        if (pendingData != null) {
            String pendingDataStr = pendingData.toString();
            if (isRemote) {
                Utils.sendMessage("DidReceiveRemoteNotification", pendingDataStr);
            } else {
                Utils.sendMessage("DidReceiveLocalNotification", pendingDataStr);
            }
        }
    }

    public void launchTargetActivity(Intent intent) {
        Class<?> targetActivity = AppInfo.getLauncherActivityClass(this);

        Objects.toString(targetActivity);
        Intent startMainActivity = new Intent(this, targetActivity);
        // SINGLE_TOP reuses the launcher activity when it is already on top instead of stacking a
        // new one.
        startMainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(startMainActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String data = intent.getStringExtra("notification-data");
        try {
            pendingData = new JSONObject(data);
            pendingData.put("is-launch-notification", true);
            isRemote = intent.getBooleanExtra("is-remote-notification", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        launchTargetActivity(intent);

        getIntent().getStringExtra("notification-data");
        if (NotificationHandler.isInitialised()) {
            sendPendingNotification();
        }
        finish();
    }
}
