package com.brivitor.framework.notification;

import com.brivitor.framework.notification.core.ApplicationLauncherFromNotification;

import app.device.Logger;

/**
 * The game's side of notifications. Once the game calls init, a tapped notification is passed to it
 * at once; one tapped before then (the one that launched the app) is passed on by init.
 */
public class NotificationHandler extends NotificationBase {
    static boolean initialised = false;

    public static void init() {
        Logger.info("SPGF.NOTIFICATION", "notification handler started");
        initialised = true;
        ApplicationLauncherFromNotification.sendPendingNotification();
    }

    public static boolean isInitialised() {
        return initialised;
    }
}
