package com.brivitor.titan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command, not part of the normal test run: plays only the host's part. Android
 * (Robolectric) creates GameActivity with the Unity command line given as -Dunity.args, on a device
 * with Vulkan unless -Ddevice.vulkan=false, runs it through its lifecycle, and prints the command
 * line Unity starts with; the Unity stand-in prints each message the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
    @Test
    public void start()
    {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
                PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, !"false".equals(System.getProperty("device.vulkan")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("unity", System.getProperty("unity.args", ""));
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).create();
        System.out.println("Unity command line: " + game.get().getIntent().getStringExtra("unity"));
        game.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
