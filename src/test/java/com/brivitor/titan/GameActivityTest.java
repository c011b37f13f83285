/*
 * Checks what GameActivity does with the Unity command line and how its lifecycle reaches the
 * game's subsystems, using Robolectric. start() builds the activity with the "unity" extra set to
 * "-batchmode" and runs only onCreate, so startedCommandLine() reads back the extra as create left
 * it. device() sets the device's features and clears the stored preferences; it must run before
 * start() to affect that start. The first test covers the graphics flag; the second drives create,
 * start, resume, pause, stop and destroy and checks each step's effects.
 */
package com.brivitor.titan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.brivitor.framework.Utils;
import com.brivitor.framework.fs.AssetExtractor;
import com.brivitor.framework.fs.FsHandler;
import com.brivitor.framework.notification.LocalPushManager;
import com.brivitor.framework.notification.serviceprovider.fcm.FcmNotificationService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingManager;
import signin.GoogleSignInProvider;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    private final Context app = RuntimeEnvironment.getApplication();

    private ActivityController<GameActivity> start()
    {
        // Any flag create adds is expected after this text and one space, e.g. "-batchmode
        // -force-vulkan".
        Intent intent = new Intent(app, GameActivity.class).putExtra("unity", "-batchmode");
        return Robolectric.buildActivity(GameActivity.class, intent).create();
    }

    private String startedCommandLine()
    {
        // Each call builds and creates a new activity, so each assertion is a separate start that
        // sees whatever earlier starts stored.
        return start().get().getIntent().getStringExtra("unity");
    }

    private void device(boolean vulkan, boolean playGames)
    {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, vulkan);
        shadowOf(app.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", playGames);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void commandLineFollowsTheProbeAndKeepsTheStoredChoice()
    {
        device(false, false);
        assertEquals("-batchmode", startedCommandLine());

        device(true, false);
        assertEquals("-batchmode -force-vulkan", startedCommandLine());
        // Choosing Vulkan is expected to log an analytics event whose text contains "vkquality".
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.toString().contains("vkquality"));
        int sdk = Build.VERSION.SDK_INT;
        // Fakes API level 28 through reflection; the finally block restores the real level so
        // later tests don't inherit it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try
        {
            // The preferences were not cleared, so the Vulkan choice stored at the real API level
            // must still be used at 28.
            assertEquals("-batchmode -force-vulkan", startedCommandLine());
            device(true, false);
            // With the stored choice cleared, the same Vulkan device at API 28 must get GLES
            // instead.
            assertEquals("-batchmode -force-gles", startedCommandLine());
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        device(false, true);
        // No Vulkan hardware level, but the HPE_EXPERIENCE feature alone is expected to give
        // Vulkan.
        assertEquals("-batchmode -force-vulkan", startedCommandLine());
    }

    @Test
    public void lifecycleReachesTheGamesSubsystems() throws Exception
    {
        ActivityController<GameActivity> game = start();
        GameActivity activity = game.get();
        assertSame(activity, Utils.getCurrentActivity());
        assertNotNull(LocalPushManager.scheduledPushes);
        assertSame(BillingManager.getInstance(), activity.createBillingService());
        assertTrue(activity.createRemoteNotificationServices()[0] instanceof FcmNotificationService);
        assertSame(GoogleSignInProvider.getInstance(), activity.createGameService());

        // Replaces FsHandler's private assetCopier with a known AssetExtractor before start and
        // resume, so the test can read its paused flag as the activity pauses and resumes.
        Field copier = FsHandler.class.getDeclaredField("assetCopier");
        copier.setAccessible(true);
        AssetExtractor extractor = new AssetExtractor();
        copier.set(FsHandler.getInstance(), extractor);
        game.start().resume();
        // Schedules a push for one hour (3600000 ms) from now, so that stopping has a pending push
        // to hand to JobScheduler.
        LocalPushManager.addLocalPush("{\"body\":\"Come back\"}", System.currentTimeMillis() + 3600000, "daily");
        game.pause();
        assertTrue(extractor.paused);
        game.resume();
        assertFalse(extractor.paused);

        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        game.pause().stop();
        // Runs work that pause and stop posted to the main looper; exactly one pending job is
        // expected after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, jobs.getAllPendingJobs().size());

        game.destroy();
        assertNull(LocalPushManager.scheduledPushes);
        // Destroy must also clear the replaced assetCopier.
        assertNull(copier.get(FsHandler.getInstance()));
    }
}
