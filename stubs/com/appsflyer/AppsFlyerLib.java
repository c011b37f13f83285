// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib), which is not served here: keeps each
// in-app event and the uninstall-tracking token it would send to AppsFlyer's servers.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib
{
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Each event sent, as its name followed by its values. */
    public final List<String> sentEvents = new ArrayList<>();
    public String uninstallToken;

    public static AppsFlyerLib getInstance()
    {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        String event = eventName + " " + eventValues;
        sentEvents.add(event);
        Log.i("AppsFlyer", "logEvent " + event + " for " + context.getPackageName());
    }

    public void updateServerUninstallToken(Context context, String token)
    {
        uninstallToken = token;
        Log.i("AppsFlyer", "uninstall token for " + context.getPackageName() + ": " + token);
    }
}
