package com.brivitor.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import app.device.Logger;

/**
 * Ties the game to the app's own SDK state.
 */
public abstract class SdkBridge
{
    /** The installed version code, read once from the current activity's package. */
    public static int versionCode = readVersionCode();

    private static int readVersionCode()
    {
        Context context = Utils.getCurrentContext();
        if (context == null)
            return 0;
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error("SPGF.UTILS", "own package not found: " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * Sends the event to AppsFlyer, with the two values under "name" and "value".
     */
    public static void LogAppEventAppsflyer(String eventName, String name, String value)
    {
        Map<String, Object> values = new HashMap<>();
        values.put("name", name);
        values.put("value", value);
        AppsFlyerLib.getInstance().logEvent(Utils.getCurrentContext(), eventName, values);
    }
}
