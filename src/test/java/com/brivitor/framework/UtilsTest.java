/*
 * Checks three framework helpers: Utils.sendMessage forwarding to Unity, Utils.copyAssetFile with
 * its overwrite flag, suffix and return codes, and ApplicationLifecycle tracking foreground state
 * and telling listeners. UnityPlayer.receivedMessages holds each message as receiver, method and
 * body, which the tests read back.
 */
package com.brivitor.framework;

import static org.junit.Assert.*;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
    // An asset of the framework package that every app's AssetManager also serves.
    private static final String ASSET = "geoid_map/README.md";

    @Test
    public void sendMessageReachesUnityWithMethodAndBody()
    {
        // The message list is static and shared, so it is cleared first so that indexes 0 and 1
        // belong to this test.
        UnityPlayer.receivedMessages.clear();
        Utils.sendMessage("DidSendText", "hello");
        HashMap map = new HashMap();
        map.put("k", 1);
        // A map body arrives as JSON text, so a map holding k=1 is received as {"k":1}.
        Utils.sendMessage("DidSendMap", map);
        assertArrayEquals(new String[] { Utils.UNITY_MESSAGE_RECEIVER, "DidSendText", "hello" },
                UnityPlayer.receivedMessages.get(0));
        assertArrayEquals(new String[] { Utils.UNITY_MESSAGE_RECEIVER, "DidSendMap", "{\"k\":1}" },
                UnityPlayer.receivedMessages.get(1));
    }

    @Test
    public void copyAssetFileCopiesKeepsOrFails() throws Exception
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        // The expected bytes are read from the same asset, so the test does not depend on what the
        // asset contains.
        InputStream in = activity.getAssets().open(ASSET);
        byte[] expected = in.readAllBytes();
        in.close();
        File dest = new File(activity.getFilesDir(), "sub/readme.md");

        // The copy goes into a subdirectory that does not exist yet and returns the byte count. No
        // file with the ".copy" suffix is left behind.
        assertEquals(expected.length, Utils.copyAssetFile(ASSET, dest.getPath(), false, ".copy", 16));
        assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));
        assertFalse(new File(dest.getPath() + ".copy").exists());

        Files.write(dest.toPath(), "mine".getBytes());
        // With overwrite false and the destination present, the call returns 0 and keeps "mine".
        // With true, the asset replaces it and the full length is returned.
        assertEquals(0, Utils.copyAssetFile(ASSET, dest.getPath(), false, null, 0));
        assertEquals("mine", new String(Files.readAllBytes(dest.toPath())));
        assertEquals(expected.length, Utils.copyAssetFile(ASSET, dest.getPath(), true, null, 0));
        assertArrayEquals(expected, Files.readAllBytes(dest.toPath()));

        File missing = new File(activity.getFilesDir(), "missing");
        // A missing asset returns -1 and leaves neither the destination nor its suffixed file.
        assertEquals(-1, Utils.copyAssetFile("no/such/asset", missing.getPath(), true, ".copy", 0));
        assertFalse(missing.exists() || new File(missing.getPath() + ".copy").exists());
    }

    @Test
    public void lifecycleTellsBackgroundReturnAndStop()
    {
        // Only create() has run, so the app is not foreground until start and resume.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        UnityPlayer.currentActivity = controller.get();
        final List<String> told = new ArrayList<>();
        ApplicationLifecycle.addAppLifeCycleListener(new ApplicationLifecycle.LifecycleListener()
        {
            @Override
            public void onAppBackgrounded()
            {
                told.add("backgrounded");
            }

            @Override
            public void onAppResumed()
            {
                told.add("resumed");
            }

            @Override
            public void onAppStopped()
            {
                told.add("stopped");
            }
        });
        assertFalse(ApplicationLifecycle.isApplicationForeground());
        controller.start().resume();
        assertTrue(ApplicationLifecycle.isApplicationForeground());
        controller.pause().stop();
        assertFalse(ApplicationLifecycle.isApplicationForeground());
        controller.restart().resume();
        assertTrue(ApplicationLifecycle.isApplicationForeground());
        controller.pause().stop().destroy();
        // Each resume tells "resumed" and each pause-stop pair tells "backgrounded". Only the
        // final destroy adds "stopped", which makes five events.
        assertEquals(Arrays.asList("resumed", "backgrounded", "resumed", "backgrounded", "stopped"), told);
    }
}
