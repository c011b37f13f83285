/*
 * Runs as a one-shot job that turns notification texts and trigger times from its extras into
 * AlarmManager alarms. onStartJob validates the extras and arms one alarm per future time, using a
 * PendingIntent built by NotificationScheduler. It keeps those intents in saveIntentArray and
 * finishes at once. onStopJob uses the kept intents to cancel the alarms, but only while the app
 * is running in the foreground.
 */
package com.brivitor.framework.notification;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import app.device.Logger;
import com.brivitor.framework.ApplicationLifecycle;
import com.brivitor.framework.Utils;

import java.util.Date;

@TargetApi(21)
public class LocalNotificationJobService extends JobService{
    /**
     * Subtracted from the current time, so a trigger time up to one second in the past still gets
     * an alarm.
     */
    private static final long CURRENT_TIME_SHIFT = 1000L; // 1 second

    PendingIntent[] saveIntentArray = null;

    /**
     * Only checks that both arrays exist, not their lengths; timesArray must be at least as long
     * as contentArray or the loop in onStartJob throws.
     */
    private boolean canStartNotification(PersistableBundle pb) {
        if (pb == null) {
            return false;
        }

        String[] contentArray = pb.getStringArray("NOTIFICATION_CONTENTS");
        if (contentArray == null) {
            return false;
        }

        long[] timesArray = pb.getLongArray("NOTIFICATION_TIMES");
        if (timesArray == null) {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate() {
        Logger.info("SPGF.NOTIFICATION", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.info("SPGF.NOTIFICATION", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info("SPGF.NOTIFICATION", "onStartJob");

        PersistableBundle pb = params.getExtras();
        if (!canStartNotification(pb)) {
            Logger.warn("SPGF.NOTIFICATION", "canStartNotification failed, stopSelf");
            jobFinished(params, false);
            return false;
        }

        long now = System.currentTimeMillis() - CURRENT_TIME_SHIFT;
        String[] contentArray = pb.getStringArray("NOTIFICATION_CONTENTS");
        long[] timesArray = pb.getLongArray("NOTIFICATION_TIMES");

        // Indexed like contentArray; slots for times already past stay null, and onStopJob skips
        // them.
        saveIntentArray = new PendingIntent[contentArray.length];

        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        int count = 0;
        for (int i = 0; i < contentArray.length; ++i) {
            long time = timesArray[i];
            // For example, with now at 10000 ms after the shift, a time of 9000 is dropped and a
            // time of 12000 gets an alarm.
            if (time > now) {
                ++count;
                int id = getId(i);
                saveIntentArray[i] = NotificationScheduler.createPendingIntent(this, contentArray[i], id);

                boolean canScheduleExact = true;

                // From Android 12 exact alarms need a user-granted permission;
                // canScheduleExactAlarms reports whether it is held, and without it the inexact
                // set call is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    canScheduleExact = am.canScheduleExactAlarms();
                }
                if (canScheduleExact) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, saveIntentArray[i]);
                } else if (canScheduleExact) {
                    am.setExact(AlarmManager.RTC_WAKEUP, time, saveIntentArray[i]);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, time, saveIntentArray[i]);
                }

                Logger.info("SPGF.NOTIFICATION", String.format("Scheduled Notification content: %s, will trigger at time: %s", contentArray[i], new Date(time).toLocaleString()));
            }
        }

        // Arming the alarms is all the job does, so it is finished at once either way and not
        // rescheduled; resuming the app cancels the armed alarms.
        if(count <= 0){
            Logger.warn("SPGF.NOTIFICATION", "noficy count <=0 return job");
        }else{
            Logger.warn("SPGF.NOTIFICATION", "noficy is " + count);
        }
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.info("SPGF.NOTIFICATION", "onStopJob");

        boolean appRunning = Utils.isApplicationRunning();
        boolean appForeground = ApplicationLifecycle.isApplicationForeground();
        // Alarms survive a stop while the app is backgrounded or not running; they are cancelled
        // only when it is both running and in the foreground.
        if(appRunning && appForeground){
            AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            if (saveIntentArray != null) {
                for (int i = 0; i < saveIntentArray.length; ++i) {
                    if (saveIntentArray[i] != null) {
                        am.cancel(saveIntentArray[i]);
                    }
                }
            }
        }
        // Returning true asks the system to reschedule the job.
        return true;
    }

    // Notification ids are offset by 200 from the array index.
    static int getId(int index) {
        return index + 200;
    }
}
