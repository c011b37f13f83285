package com.brivitor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import qrscan.QrScanner;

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

    /** The support desk's language, as last stored under "AI_HELP_LANGUAGE" ("" if none). */
    public static String AIHelpLanguage = readAIHelpLanguage();

    /** Runs posted work on the main thread. */
    public static Handler gameHandler = new Handler(Looper.getMainLooper());

    private static String readAIHelpLanguage()
    {
        return Utils.getCurrentContext() == null ? "" : Utils.getPreferenceStr("AI_HELP_LANGUAGE", "");
    }

    private static NetworkInfo getActiveNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) Utils.getCurrentContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * As Unity's NetworkReachability: 0 no connection, 1 through the carrier's data network,
     * 2 through Wi-Fi or Ethernet.
     */
    public static int GetNetworkState()
    {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected())
            return 0;
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 2 : 1;
    }

    /**
     * The active network's type, whether it is connected and roaming, or "no active network".
     */
    public static String GetNetworkLog()
    {
        NetworkInfo info = getActiveNetwork();
        if (info == null)
            return "no active network";
        return info.getTypeName() + " (" + info.getType() + ") " + (info.isConnected() ? "connected" : "not connected")
                + (info.isRoaming() ? ", roaming" : "");
    }

    /**
     * Whether the phone quick login (carrier one-tap login) can run on this device now.
     */
    public static boolean CanRequestPhoneNumber()
    {
        return JVerificationInterface.checkVerifyEnable(Utils.getCurrentContext());
    }

    /**
     * How many SIM cards are ready for the phone quick login.
     */
    public static int GetPhoneLoginSize()
    {
        TelephonyManager tm = (TelephonyManager) Utils.getCurrentContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return 0;
        if (Build.VERSION.SDK_INT < 26)
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY ? 1 : 0;
        int size = 0;
        for (int slot = 0; slot < tm.getPhoneCount(); slot++)
        {
            if (tm.getSimState(slot) == TelephonyManager.SIM_STATE_READY)
                size++;
        }
        return size;
    }

    public static void QuitQuickLogin()
    {
        JVerificationInterface.dismissLoginAuthActivity();
    }

    /**
     * The scanned text, or why there is none, reaches the game as "DidFinishScanQRCode".
     */
    public static void ScanQRCode()
    {
        Activity activity = Utils.getCurrentActivity();
        QrScanner.scan(activity, new QrScanner.Callback()
        {
            @Override
            public void onResult(int code, String text)
            {
                HashMap result = new HashMap();
                result.put("code", code);
                result.put("text", text);
                Utils.sendMessage("DidFinishScanQRCode", result);
            }
        });
    }

    /**
     * Sends AppsFlyer's purchase event with the revenue, currency, product and order.
     */
    public static void TrackPurchaseAppsflyer(String orderNr, String productId, String productName, String currency, float price)
    {
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", price);
        values.put("af_currency", currency);
        values.put("af_content_id", productId);
        values.put("af_content", productName);
        values.put("af_order_id", orderNr);
        AppsFlyerLib.getInstance().logEvent(Utils.getCurrentContext(), "af_purchase", values);
    }
}
