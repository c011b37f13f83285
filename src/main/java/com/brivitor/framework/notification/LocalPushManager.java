/*
 * Keeps an in-memory list of pending local pushes, each identified by a string key, and hands them
 * to the job scheduler. init creates the list and registers one receiver both for screen-off
 * broadcasts and for app lifecycle events. It must run before any push is added, because the list
 * is null until then. The add and cancel calls only edit the list. scheduleJob copies the list
 * into the extras of a persisted job for LocalNotificationJobService, and cancelAllNotifications
 * clears what the system already holds.
 */
package com.brivitor.framework.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PersistableBundle;

import com.brivitor.framework.ApplicationLifecycle;
import com.brivitor.framework.Utils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.device.Logger;

public abstract class LocalPushManager {

    /**
     * Fixed job id. Scheduling again with the same id replaces any job still pending under it.
     */
    public static int jobId = 1001;
    /**
     * Raw list of LocalPush, null before init and after reset. removeLocalPush, buildJobInfo and
     * cancelAllNotifications check for null, but the add and clear paths do not.
     */
    public static List scheduledPushes;
    private static final String TAG = "SPGF.NOTIFICATION";
    public static LocalNotificationReceiver screenOffReceiver;

    public static void init() {
        scheduledPushes = new ArrayList();
        screenOffReceiver = new LocalNotificationReceiver();
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // The overload that takes a receiver-export flag exists from API 33. Older versions only
        // offer the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Utils.getCurrentContext().registerReceiver(screenOffReceiver, screenStateFilter, Context.RECEIVER_EXPORTED);
        } else {
            Utils.getCurrentContext().registerReceiver(screenOffReceiver, screenStateFilter);
        }

        // The same object also listens to the app lifecycle, so reset has to undo both
        // registrations.
        ApplicationLifecycle.addAppLifeCycleListener(screenOffReceiver);
    }

    /**
     * Undoes init by dropping the list and unregistering the receiver. Pushes cannot be added
     * again until init runs once more.
     */
    public static void reset() {
        if (scheduledPushes.size() > 0) {
            scheduledPushes.clear();
        }
        scheduledPushes = null;
        if (screenOffReceiver != null) {
            Utils.getCurrentContext().unregisterReceiver(screenOffReceiver);
            ApplicationLifecycle.removeAppLifeCycleListener(screenOffReceiver);
            screenOffReceiver = null;
        }
    }

    /**
     * fireTime is epoch milliseconds, as its use with Date and System.currentTimeMillis shows.
     */
    public static void addLocalPush(String content, long fireTime, String key) {
        Logger.debug(TAG, String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s", content, new Date(System.currentTimeMillis()).toLocaleString(), new Date(fireTime).toLocaleString()));
        LocalPush localPush = new LocalPush();
        localPush.key = key;
        localPush.content = content;
        localPush.fireTime = fireTime;
        // remove it if it's preschedule
        schedulePush(localPush);
    }

    /**
     * Removing by key first keeps each key at most once. Re-adding key "a" swaps in the new
     * content and time and moves that entry to the end of the list.
     */
    public static void schedulePush(LocalPush localPush) {
        removeLocalPush(localPush.key);
        scheduledPushes.add(localPush);
    }

    /**
     * Only empties the list; a job or alarms already handed to the system stay in place.
     */
    public static void cancelAllLocalPushes() {
        Logger.debug(TAG, "cancelAllLocalPush");
        scheduledPushes.clear();
    }

    public static void cancelLocalPush(String key) {
        removeLocalPush(key);
    }

    /**
     * Clears every shown notification and every job this app scheduled, not only jobId, and the
     * alarms the job armed for the pending pushes.
     */
    public static void cancelAllNotifications() {
        Activity activity = Utils.getCurrentActivity();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancelAll();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Cancels one PendingIntent per list position i, using the id getId(i) gives, so the
        // list's size decides how many get cancelled.
        for (int i = 0; scheduledPushes != null && i < scheduledPushes.size(); i++) {
            alarmManager.cancel(NotificationScheduler.createPendingIntent(activity, null, LocalNotificationJobService.getId(i)));
        }
    }

    public static void onEnterBackground() {
        Logger.debug(TAG,"Notification Utils enter background");
        if(screenOffReceiver != null) {
            screenOffReceiver.enterBackground();
        }
    }

    /**
     * Returns null when nothing is pending, so scheduleJob then schedules nothing. Keys are not
     * passed to the job, only content and time.
     */
    public static JobInfo buildJobInfo() {
        if (scheduledPushes == null || scheduledPushes.isEmpty()) {
            return null;
        }
        int size = scheduledPushes.size();
        String[] allContents = new String[size];
        long[] allTimes = new long[size];
        int i = 0;
        // Fills two parallel arrays in list order. Pushes A at t1 and B at t2 give contents [A, B]
        // and times [t1, t2].
        Iterator<LocalPush> it = scheduledPushes.iterator();
        while (it.hasNext()) {
            LocalPush push = it.next();
            allContents[i] = push.content;
            allTimes[i] = push.fireTime;
            i++;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putStringArray("NOTIFICATION_CONTENTS", allContents);
        extras.putLongArray("NOTIFICATION_TIMES", allTimes);
        ComponentName serviceComponent = new ComponentName(Utils.getCurrentActivity(), LocalNotificationJobService.class);
        // The job runs between 1 s and 2 s after scheduling, is kept across reboots, and is
        // retried with a linear 60 s backoff.
        return new JobInfo.Builder(jobId, serviceComponent).setMinimumLatency(1000L).setOverrideDeadline(2000L).setExtras(extras).setPersisted(true).setBackoffCriteria(60000L, JobInfo.BACKOFF_POLICY_LINEAR).build();
    }

    /**
     * Matches with equals on each stored push's key.
     */
    public static void removeLocalPush(String key) {
        if (scheduledPushes != null) {
            for (int i = 0; i < scheduledPushes.size(); i++) {
                if (((LocalPush) scheduledPushes.get(i)).key.equals(key)) {
                    scheduledPushes.remove(i);
                }
            }
        }
    }

    public static void scheduleJob() {
        JobInfo jobInfo = buildJobInfo();
        if (jobInfo != null) {
            ((JobScheduler) Utils.getCurrentActivity().getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
        }
    }
}
