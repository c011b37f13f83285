// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
// served here: keeps each event it would upload, per app.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics
{
    private static FirebaseAnalytics instance;

    /** Each event logged, as its name followed by its parameters. */
    public final List<String> loggedEvents = new ArrayList<>();
    private final String appId;

    private FirebaseAnalytics(Context context)
    {
        appId = context.getPackageName();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null || !instance.appId.equals(context.getPackageName()))
            instance = new FirebaseAnalytics(context.getApplicationContext());
        return instance;
    }

    public void logEvent(String name, Bundle params)
    {
        String event = name + " " + params;
        loggedEvents.add(event);
        Log.i("FA", "logEvent " + event + " for " + appId);
    }
}
