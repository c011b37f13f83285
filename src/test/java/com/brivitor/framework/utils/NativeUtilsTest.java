package com.brivitor.framework.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;

import com.appsflyer.AppsFlyerLib;
import com.brivitor.framework.GameConfig;
import com.brivitor.framework.SdkBridge;
import com.bytedance.applog.AppLog;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.gdt.action.GDTAction;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Properties;

import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;

import cloudgame.CloudGamePlatform;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest
{
    private Activity activity;
    private NativeUtils utils;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        UnityPlayer.receivedMessages.clear();
        SdkBridge.AIHelpLanguage = "";
        utils = NativeUtils.getInstance();
    }

    private static String last(String method)
    {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = UnityPlayer.receivedMessages.size() - 1; i >= 0; i--)
            if (UnityPlayer.receivedMessages.get(i)[1].equals(method))
                return UnityPlayer.receivedMessages.get(i)[2];
        return null;
    }

    private void setNetwork(int type)
    {
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void deviceClipboardConfigShareAndNetwork()
    {
        utils.SetClipboardText("copied");
        assertEquals("copied", utils.GetClipboardText());
        assertEquals("gp", utils.GetGameConfig("FlavorRegion"));
        assertEquals("", utils.GetGameConfig("NoSuchKey"));
        assertTrue(utils.SetShareData("k", "Share 1!"));
        assertEquals("Share 1!", utils.GetShareData("k"));
        assertNotEquals("Share 1!", activity.getSharedPreferences("BigKrakenShare", 0).getString("k", ""));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(2, utils.GetNetworkState());
        assertTrue(utils.GetNetworkLog().endsWith(") connected"));
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, utils.GetNetworkState());
        setNetwork(-1);
        assertEquals(0, utils.GetNetworkState());
        assertEquals("no active network", utils.GetNetworkLog());
    }

    @Test
    public void languagesFollowTheDeviceLocale()
    {
        String[][] cases = { { "en-rUS", "en", "US", "en" }, { "zh-rCN", "zh", "CN", "zh-CN" }, { "zh-rTW", "zh", "TW", "zh-TW" }, { "zh-rHK", "zh", "HK", "zh-TW" } };
        for (String[] c : cases)
        {
            RuntimeEnvironment.setQualifiers(c[0]);
            UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
            assertEquals(c[1], utils.GetLanguageCode());
            assertEquals(c[2], utils.GetCountryCode());
            assertEquals(c[3], utils.GetDeviceLanguage());
        }
    }

    @Test
    public void supportDeskUserTokensAndEntrance() throws Exception
    {
        String[] fields = new String[19];
        for (int i = 0; i < 19; i++)
            fields[i] = "f" + i;
        fields[0] = "de";
        fields[18] = "/logs";
        String data = String.join("\u0001", fields);
        int[] totals = { 0, 98, 99, 1000, 5000, 10000, 30000, 50000, 80000 };
        String[] tags = { "", ",paid user", ",paid user,100usd", ",paid user,1k+", ",paid user,5k+", ",paid user,1w+", ",paid user,3w+", ",paid user,5w+", ",paid user,8w+" };
        for (int i = 0; i < totals.length; i++)
        {
            utils.SetUserInfo("u1", "Ann", data, totals[i]);
            assertEquals("all user,de" + tags[i], AIHelpSupport.loginConfig.getUserConfig().getUserTags());
        }
        assertEquals("f1", new org.json.JSONObject(AIHelpSupport.loginConfig.getUserConfig().getCustomData()).getString("level"));
        assertEquals("/logs", AIHelpSupport.uploadLogPath);
        assertEquals("de", AIHelpSupport.language);
        assertEquals("de", activity.getSharedPreferences(activity.getPackageName(), 0).getString("AI_HELP_LANGUAGE", ""));

        AIHelpSupport.loginConfig = null;
        utils.SetUserInfoFromSave();
        assertEquals("u1", AIHelpSupport.loginConfig.getUserId());
        assertEquals("Ann", AIHelpSupport.loginConfig.getUserConfig().getUserName());
        assertTrue(AIHelpSupport.loginConfig.getUserConfig().getUserTags().endsWith("8w+"));

        utils.SendDeviceToken("JPUSH:j1");
        assertEquals("j1", AIHelpSupport.pushToken);
        assertEquals(PushPlatform.JPUSH, AIHelpSupport.pushPlatform);
        utils.SendDeviceToken("f1");
        utils.SendDeviceToken("");
        assertEquals("f1", AIHelpSupport.pushToken);
        assertEquals(PushPlatform.FIREBASE, AIHelpSupport.pushPlatform);

        int fetches = AIHelpSupport.unreadFetches;
        utils.StartAIHelpUnreadMsgPolling();
        assertEquals(fetches + 1, AIHelpSupport.unreadFetches);
        utils.ShowAIHelp("E1", "hi");
        last("");
        assertEquals("E1", AIHelpSupport.shownConfig.getEntranceId());
        assertEquals("hi", AIHelpSupport.shownConfig.getWelcomeMessage());

        Properties config = ReflectionHelpers.getStaticField(GameConfig.class, "values");
        config.setProperty("CloudVersion", "true");
        try
        {
            utils.ShowAIHelp("E2", "");
            last("");
            assertEquals("E1", AIHelpSupport.shownConfig.getEntranceId());
            assertEquals("ShowAIHelp E2", CloudGamePlatform.sentEvents.get(CloudGamePlatform.sentEvents.size() - 1));
        }
        finally
        {
            config.setProperty("CloudVersion", "false");
        }
    }

    @Test
    public void savePhotoIntoMediaStoreOrFail() throws Exception
    {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File png = new File(activity.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        utils.SavePhoto("tag", png.getPath());
        assertEquals("success", last("NotifyOnSaveScreenshot"));
        assertEquals(3, BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()).getHeight());
        assertEquals("DCIM/Titan/", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
        utils.SavePhoto("tag", new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals("save media store fail", last("NotifyOnSaveScreenshot"));
        assertTrue(utils.CheckExternalStoragePermission());

        utils.OpenPermissionSetting();
        last("");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    // Below Android 10 the copy path runs: the framework is SDK 35 here, so SDK_INT alone is set to 28.
    @Test
    public void savePhotoBelowAndroid10AsksForStorage() throws Exception
    {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try
        {
            File png = new File(activity.getCacheDir(), "shot.png");
            new FileOutputStream(png).close();
            assertFalse(utils.CheckExternalStoragePermission());
            String[] denials = { "no permission", "never ask again" };
            for (int i = 0; i < 2; i++)
            {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, i == 0);
                utils.SavePhoto("tag", png.getPath());
                last("");
                Fragment request = activity.getFragmentManager().getFragments().get(0);
                request.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { -1 });
                assertEquals(denials[i], last("NotifyOnSaveScreenshot"));
            }
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertTrue(utils.CheckExternalStoragePermission());
            utils.SavePhoto("tag", png.getPath());
            assertEquals("success", last("NotifyOnSaveScreenshot"));
            utils.copyScreenshot(new File(activity.getCacheDir(), "none.png").getPath(), "x.png");
            assertEquals("copy file fail", last("NotifyOnSaveScreenshot"));
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
