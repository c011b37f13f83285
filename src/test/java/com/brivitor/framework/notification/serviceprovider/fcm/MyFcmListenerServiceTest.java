/*
 * Delivers Firebase messaging intents to MyFcmListenerService. The test checks that only some data
 * messages become notifications and that a new token reaches both the game and AppsFlyer.
 */
package com.brivitor.framework.notification.serviceprovider.fcm;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.brivitor.framework.notification.NotificationsTest;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest
{
    /**
     * extras alternate key, value. An odd count throws when extras[i + 1] is read.
     */
    private static void deliver(String action, String... extras)
    {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyFcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messagesShownByKindAndNewTokenReported()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        UnityPlayer.receivedMessages.clear();
        String action = "com.google.firebase.MESSAGING_EVENT";
        // Of these four deliveries only the first two are shown. The tracking message and the
        // project "5" message post nothing.
        deliver(action, "message", "Gift arrived", "project", "3");
        deliver(action, "project", "8", "title", "News", "body", "Sale");
        deliver(action, "af-uinstall-tracking", "true", "message", "Tracking");
        deliver(action, "project", "5", "body", "Other project");

        assertEquals(List.of("Titan: Gift arrived", "News: Sale"), NotificationsTest.shown(activity));

        deliver("com.google.firebase.messaging.NEW_TOKEN", "token", "fresh-token");
        // This is the first message since the clear, sent to the receiver object
        // SPGFMessageReceiver.
        assertArrayEquals(new String[] { "SPGFMessageReceiver", "DidRegisterRemoteNotification", "fresh-token" },
                UnityPlayer.receivedMessages.get(0));
        assertEquals("fresh-token", AppsFlyerLib.getInstance().uninstallToken);
    }
}
