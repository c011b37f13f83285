/*
 * Hosts the Unity player and wires the game's platform services into its lifecycle. Before the
 * Unity base activity is created, onCreate probes Vulkan quality to pick a graphics override.
 * updateUnityCommandLineArguments turns that choice into a Unity flag and stores it in preferences
 * so later launches reuse it. Billing, push and game services come from Flavor, and pause, resume,
 * stop and destroy are forwarded to FsHandler, Flavor and LocalPushManager before reaching the
 * Unity base class. On API 30 and above, app-op accesses reported to a registered callback are
 * logged as warnings.
 */
package com.brivitor.titan;

import android.app.AppOpsManager;
import android.app.AsyncNotedAppOp;
import android.app.SyncNotedAppOp;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.google.android.games.vkquality.VKQuality;
import com.brivitor.framework.Flavor;
import com.brivitor.framework.ServiceProvider;
import com.brivitor.framework.SdkBridge;
import com.brivitor.framework.Utils;
import com.brivitor.framework.fs.FsHandler;
import com.brivitor.framework.notification.LocalPushManager;

import app.device.Logger;
import billingapi.BillingService;
import push.RemoteNotificationService;
import sns.GameService;
import quality.VkQualityReporter;

import java.util.Arrays;

public class GameActivity extends com.unity3d.player.UnityPlayerActivity implements ServiceProvider
{

    /**
     * The ServiceProvider factories all delegate to Flavor, so the concrete services depend on the
     * build's Flavor.
     */
    @Override public BillingService createBillingService() { return Flavor.createBillingService(); }
    @Override public RemoteNotificationService[] createRemoteNotificationServices() { return Flavor.createRemoteNotificationServices(); }
    @Override public GameService createGameService() { return Flavor.createGameService(); }

    public ViewGroup getViewGroup()
    {
        return mUnityPlayer;
    }

    @RequiresApi(api = 30)
    public void initAppOpCallback()
    {
        try
        {
            Logger.info("SPGF", "will initAppOpCallback");
            // Each callback captures a new Throwable's stack at the moment the op is reported, so
            // the logged trace shows the call path that delivered the notification.
            AppOpsManager.OnOpNotedCallback opNotedCallback = new AppOpsManager.OnOpNotedCallback()
            {
                /**
                 * Called when an op was noted.
                 *
                 * @param op The op which was noted.
                 */
                @Override
                public void onNoted(SyncNotedAppOp op) {
                    logPrivateDataAccess(op.getOp(), op.getAttributionTag(), Arrays.toString(new Throwable().getStackTrace()));
                }

                /**
                 * Called when an op was noted for the calling package.
                 *
                 * @param op The op which was self noted.
                 */
                @Override
                public void onSelfNoted(SyncNotedAppOp op) {
                    logPrivateDataAccess(op.getOp(), op.getAttributionTag(), Arrays.toString(new Throwable().getStackTrace()));
                }

                /**
                 * Called when an op was noted asynchronously.
                 *
                 * @param op The op which was noted.
                 */
                @Override
                public void onAsyncNoted(AsyncNotedAppOp op) {
                    logPrivateDataAccess(op.getOp(), op.getAttributionTag(), Arrays.toString(new Throwable().getStackTrace()));
                }

                public final void logPrivateDataAccess(String op, String attributionTag, String stack)
                {
                    Logger.warn("SPGF", "PRIVACY_CHECK Private data accessed. Operation: " + op + "\n Attribution Tag:" + attributionTag + "\nStack Trace:\n" + stack);
                }
            };
            AppOpsManager appOpsManager = getSystemService(AppOpsManager.class);
            // getSystemService may return null. In that case no callback is registered, but the
            // completion line is still logged.
            if (appOpsManager != null)
            {
                appOpsManager.setOnOpNotedCallback(getMainExecutor(), opNotedCallback);
            }
            Logger.info("SPGF", "over initAppOpCallback");
        }
        catch(Exception ex)
        {
            Logger.error("SPGF", "initAppOpCallback exception " + ex.getLocalizedMessage());
        }
    }

    public void initUtils()
    {
        // The app-op callback API needs API 30, which matches the RequiresApi annotation on
        // initAppOpCallback.
        if (Build.VERSION.SDK_INT >= 30)
        {
            initAppOpCallback();
        }

        LocalPushManager.init();
        Utils.GetRegionHandler().init(this);
        Flavor.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // This runs before super.onCreate so apiOverride is decided before the Unity base
            // activity is created. If it throws midway, for example after apiOverride was
            // assigned, the override is reset to none.
            CheckVkQuality();
        }
        catch(Exception ex)
        {
            Logger.error("SPGF", "got exception in CheckVKQuality " + ex.getLocalizedMessage());
            apiOverride = OVERRIDE_NONE;
        }
        super.onCreate(savedInstanceState);
        initUtils();
    }

    @Override
    public void onDestroy()
    {
        LocalPushManager.reset();
        FsHandler.getInstance().onDestroy();
        Flavor.Release();
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        LocalPushManager.onEnterBackground();
        super.onStop();
    }

    @Override
    public void onPause()
    {
        FsHandler.getInstance().onPause();
        Flavor.onPause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        FsHandler.getInstance().onResume();
        Flavor.onResume();
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // SdkBridge gets the first look, and Flavor only sees results that SdkBridge did not
        // consume. The base class always receives every result.
        boolean consumed = SdkBridge.onPreProcessActivityResult(requestCode, resultCode, intent);
        if(!consumed)
        {
            Flavor.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private static final int OVERRIDE_NONE = 0;
    private static final int OVERRIDE_GLES = 1;
    private static final int OVERRIDE_VULKAN = 2;
    /**
     * apiOverride holds one of the OVERRIDE_ constants. vkQualityResult keeps the start result for
     * reporting and stays 0 on the Play Games path.
     */
    private int apiOverride = OVERRIDE_NONE;
    private int vkQualityResult = 0;

    private void CheckVkQuality()
    {
        // On Google Play Games, Vulkan is forced without running the quality check.
        if(Utils.IsGooglePlayGames())
        {
            apiOverride = OVERRIDE_VULKAN;
            return;
        }

        final VKQuality vkq = new VKQuality(this);
        vkQualityResult = vkq.StartVkQuality("brivitor.vkq");
        if(VKQuality.INIT_SUCCESS == vkQualityResult)
        {
            int level = vkq.GetVkQuality();
            // Quality levels 0 to 2 keep Vulkan, any other level falls back to GLES
            if(level != 0 &&
               level != 1 &&
               level != 2)
            {
                apiOverride = OVERRIDE_GLES;
            }
            else
            {
                apiOverride = OVERRIDE_VULKAN;
            }
            // Stop only runs after a successful start. A failed start just logs the result and
            // leaves apiOverride unchanged.
            vkq.StopVkQuality();
        }
        else
        {
            Logger.info("SPGF.UTILS", "VkQuality start failed with result: " + vkQualityResult);
        }
    }

    @Override
    public String updateUnityCommandLineArguments(String cmdLine)
    {
        com.unity3d.player.UnityPlayer.currentActivity = this;
        // Once a non-empty value is stored it is reused as is, so later quality results no longer
        // change the flag. An empty override is stored as well, which lets the next launch decide
        // again.
        String custom = Utils.getPreferenceStr("SP_CUSTOM_UNITY_CMD_LINE", "");

        if(custom.isEmpty())
        {
            String override = "";
            if(apiOverride == OVERRIDE_VULKAN)
            {
                override = "-force-vulkan";
            }
            else if(apiOverride == OVERRIDE_GLES)
            {
                override = "-force-gles";
            }
            Utils.setPreferenceStr("SP_CUSTOM_UNITY_CMD_LINE", override);
            custom = override;
        }
        try
        {
            // Reporting failures are logged and never block building the command line.
            VkQualityReporter.report(this, vkQualityResult);
        }
        catch(Exception ex)
        {
            Logger.error("SPGF", "got exception in vkquality " + ex.getLocalizedMessage());
        }



        if(!custom.isEmpty())
        {
            // For example, cmdLine "-a" with custom "-force-gles" gives "-a -force-gles".
            return appendCommandLineArgument(cmdLine, custom);
        }
        return cmdLine;
    }

    private String appendCommandLineArgument(String base, String arg)
    {
        // A null or empty argument leaves base untouched. A null or empty base returns the
        // argument alone, without a leading space.
        if(arg != null && !arg.isEmpty())
        {
            if(base != null && !base.isEmpty())
            {
                return base + " " + arg;
            }
            return arg;
        }
        return base;
    }
}
