// Stand-in for Unity's launcher activity (com.unity3d.player.UnityPlayerActivity, Unity Android
// runtime): makes the player view and settles the command line the engine starts with.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;

    /**
     * Subclasses may change the command line, which starts as the launch intent's "unity" extra.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // As Unity does, the settled command line is kept in the intent the engine reads it from.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
