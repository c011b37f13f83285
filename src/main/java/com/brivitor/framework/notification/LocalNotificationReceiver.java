/*
 * Starts the local push job when the app leaves the foreground, whether by broadcast or lifecycle
 * event, and cancels pending notifications when the app resumes.
 */
package com.brivitor.framework.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.Logger;
import com.brivitor.framework.ApplicationLifecycle;

public class LocalNotificationReceiver extends BroadcastReceiver implements ApplicationLifecycle.LifecycleListener {
    /**
     * Keeps repeated background signals from scheduling the job again until exitBackground resets
     * the flag.
     */
    public boolean inBackground = false;

    public void enterBackground() {
        Logger.info("SPGF.NOTIFICATION", "try enter background");
        if(inBackground){
            return;
        }
        inBackground = true;

        Logger.info("SPGF.NOTIFICATION", "start local push service");
        LocalPushManager.scheduleJob();
    }

    /**
     * Clears the flag before cancelling, so the next background event schedules a fresh job.
     */
    public final void exitBackground() {
        inBackground = false;

        Logger.info("SPGF.NOTIFICATION", "stop local push service");
        LocalPushManager.cancelAllNotifications();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        enterBackground();
    }

    @Override
    public void onAppBackgrounded() {
        enterBackground();
    }

    @Override
    public void onAppResumed() {
        exitBackground();
    }

    @Override
    public void onAppStopped() {
        enterBackground();
    }
}
