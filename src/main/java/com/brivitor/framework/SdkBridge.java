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

    /** The request code PlayServices' error dialog starts the Play services resolution with. */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 100 * 1000;

    /**
     * True when the result belongs to the bridge's own SDKs and is consumed here: so far only the
     * Play services resolution, logged with whether Play services are now available. Any other
     * result goes on to Flavor.
     */
    public static boolean onPreProcessActivityResult(int requestCode, int resultCode, android.content.Intent intent)
    {
        if (requestCode != PLAY_SERVICES_RESOLUTION_REQUEST)
            return false;
        boolean available = app.device.PlayServices.checkPlayServices(Utils.getCurrentContext(), false);
        Logger.info("SPGF.UTILS", "Play services resolution returned " + resultCode + ", available: " + available);
        return true;
    }
}
