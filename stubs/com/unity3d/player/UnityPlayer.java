// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer, Unity Android runtime): holds the
// current activity and keeps and prints each message the game's scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    /** Each received message as { game object, method, message }, oldest first. */
    public static final List<String[]> receivedMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context)
    {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        receivedMessages.add(new String[] { gameObject, methodName, message });
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + ": " + message);
    }
}
