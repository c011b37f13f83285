/*
 * Robolectric tests of the notification pipeline, driven through a created GameActivity and
 * checked through Android shadows and the messages recorded on UnityPlayer. Local pushes added
 * while the activity runs become one pending job when it stops. Running that job schedules alarms,
 * and firing the alarms posts notifications. Resuming the activity clears all three. Other tests
 * cover a notification tap, which starts the app's launcher and hands the payload to the game once
 * NotificationHandler is initialised, and remote registration with and without a Play services
 * package. Static state is reset at the start of each test because it outlives test instances.
 */
package com.brivitor.framework.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PersistableBundle;

import com.brivitor.framework.notification.core.ApplicationLauncherFromNotification;
import com.brivitor.titan.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import push.NotificationPresenter;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    /**
     * JUnit builds a new test instance for each test, so each test gets its own freshly created
     * GameActivity.
     */
    private final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
    private final GameActivity activity = controller.get();

    @Before
    public void setUp()
    {
        // receivedMessages is static, so messages from earlier tests would otherwise leak into the
        // messages() assertions.
        UnityPlayer.receivedMessages.clear();
    }

    /**
     * Also used by the FCM listener test. Each posted notification becomes "title: text", so title
     * "Chest" and text "Ready" give "Chest: Ready".
     */
    public static List<String> shown(Context context)
    {
        List<String> shown = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications())
            shown.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        return shown;
    }

    private static List<String> messages()
    {
        List<String> messages = new ArrayList<>();
        // Index 1 of each entry holds the method name and index 2 the payload, so an entry for
        // DidRegisterRemoteNotification with token t becomes "DidRegisterRemoteNotification t".
        for (String[] m : UnityPlayer.receivedMessages)
            messages.add(m[1] + " " + m[2]);
        return messages;
    }

    @Test
    public void pushesBecomeOneJobThenAlarmsThenNotificationsUntilResume()
    {
        LocalPushManager.init();
        controller.start().resume();
        long now = System.currentTimeMillis();
        LocalPushManager.addLocalPush("first", now + 60000, "daily");
        // This uses the same key as "first", and only "Come back" reaches the job, so the later
        // push replaces the earlier one.
        LocalPushManager.addLocalPush("Come back", now + 60000, "daily");
        LocalPushManager.addLocalPush("{\"title\":\"Chest\",\"body\":\"Ready\"}", now + 120000, "chest");
        LocalPushManager.addLocalPush("{Hero} is waiting", now + 180000, "k0");
        LocalPushManager.addLocalPush("{Hero} is waiting", now + 240000, "k1");
        // A push already in the past still reaches the job contents but gets no alarm: five
        // contents give four alarms.
        LocalPushManager.addLocalPush("late", now - 60000, "past");
        LocalPushManager.addLocalPush("gone", now + 60000, "cancelled");
        // Cancelling by key drops "gone" before the activity stops.
        LocalPushManager.cancelLocalPush("cancelled");
        controller.pause().stop();

        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        // Five pushes remain, yet stopping yields a single job that carries all of them in its
        // extras.
        assertEquals(1, jobs.size());
        PersistableBundle extras = jobs.get(0).getExtras();
        assertArrayEquals(new String[] { "Come back", "{\"title\":\"Chest\",\"body\":\"Ready\"}", "{Hero} is waiting",
                "{Hero} is waiting", "late" },
                extras.getStringArray("NOTIFICATION_CONTENTS"));

        LocalNotificationJobService service = Robolectric.setupService(LocalNotificationJobService.class);
        // The pending job's own extras are passed back in, so the service reads the same contents
        // that were scheduled.
        JobParameters params = new JobParameters(null, null, 1001, extras, null, null, 0, false, false, false, null, null, null);
        // A false return means the job has no work left running, and the shadow confirms that the
        // job reported itself finished.
        assertFalse(service.onStartJob(params));
        assertTrue(shadowOf(service).getIsJobFinished());
        ShadowAlarmManager alarms = shadowOf(service.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> due = new ArrayList<>(alarms.getScheduledAlarms());
        assertEquals(4, due.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : due)
            alarms.fireAlarm(alarm);
        // Drains work that the alarm deliveries posted to the main thread before the notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON push supplies its own title and body, while plain-text pushes get the title
        // "Titan". The "{Hero}" text is shown unchanged, once for each key.
        assertEquals(List.of("Titan: Come back", "Chest: Ready", "Titan: {Hero} is waiting", "Titan: {Hero} is waiting"),
                shown(activity));

        // Schedules the alarms again so the resume below is shown to cancel them along with the
        // notifications and the job.
        service.onStartJob(params);
        controller.restart().resume();
        assertTrue(shown(activity).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void tapStartsLauncherAndGameGetsPayloadOnceHandlerStarted() throws Exception
    {
        // Static flags from other tests are reset so the tap is handled as if the handler had
        // never started.
        NotificationHandler.initialised = false;
        ApplicationLauncherFromNotification.pendingData = null;
        PackageManager pm = activity.getPackageManager();
        ComponentName launcher = pm.getLaunchIntentForPackage(activity.getPackageName()).getComponent();
        assertEquals(GameActivity.class.getName(), launcher.getClassName());
        // The notification's content intent is what the trampoline activity is later created with.
        new NotificationPresenter(activity).show(new JSONObject().put("body", "Won"), false);
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity trampoline = Robolectric.buildActivity(ApplicationLauncherFromNotification.class, tap).create().get();
        assertEquals(launcher, shadowOf(trampoline).getNextStartedActivity().getComponent());
        assertTrue(trampoline.isFinishing());
        // The handler is not yet initialised, so the tap starts the launcher but sends nothing to
        // the game.
        assertTrue(messages().isEmpty());

        NotificationHandler.init();
        // The second tap reuses the intent but replaces its data with "{}" and marks it as remote.
        tap.putExtra("notification-data", "{}").putExtra("is-remote-notification", true);
        Robolectric.buildActivity(ApplicationLauncherFromNotification.class, tap).create();
        // The payload held from the first tap arrives first, and each payload gains
        // "is-launch-notification": true.
        assertEquals(List.of("DidReceiveLocalNotification {\"body\":\"Won\",\"is-launch-notification\":true}",
                "DidReceiveRemoteNotification {\"is-launch-notification\":true}"), messages());
    }

    @Test
    public void registrarReportsTokensFailuresAndLogsWithoutService()
    {
        RemoteNotificationRegistrar.instance = null;
        RemoteNotificationRegistrar.service = null;
        // With the singletons cleared and no Play services package installed, register and
        // unregister produce no messages at all.
        RemoteNotificationRegistrar.getInstance().registerWithService(new String[0]);
        RemoteNotificationRegistrar.getInstance().unregisterFromService();
        assertTrue(messages().isEmpty());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package with this name makes the service available. The instance is then
        // cleared so getInstance checks again.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        RemoteNotificationRegistrar.instance = null;
        RemoteNotificationRegistrar registrar = RemoteNotificationRegistrar.getInstance();
        String[] projects = { "1234" };
        registrar.registerWithService(projects);
        registrar.unregisterFromService();
        // Unregistering between the two registrations makes the second token differ from the
        // first.
        registrar.registerWithService(projects);
        shadowOf(activity.getPackageManager()).removePackage(gms.packageName);
        // The package has been removed, so this registration fails with MISSING_INSTANCEID_SERVICE
        // instead of returning a token.
        registrar.registerWithService(projects);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = messages();
        assertEquals(3, got.size());
        // A token is accepted as any run of 20 or more non-space characters.
        assertTrue(got.get(0).matches("DidRegisterRemoteNotification \\S{20,}"));
        assertTrue(got.get(1).matches("DidRegisterRemoteNotification \\S{20,}"));
        assertNotEquals(got.get(0), got.get(1));
        assertEquals("DidFailToRegisterRemoteNotifications MISSING_INSTANCEID_SERVICE", got.get(2));
    }
}
