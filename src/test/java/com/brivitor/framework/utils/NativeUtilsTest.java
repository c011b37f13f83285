package com.brivitor.framework.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.*;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;

import com.appsflyer.AppsFlyerLib;
import com.brivitor.framework.*;
import com.bytedance.applog.AppLog;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.qq.gdt.action.GDTAction;
import com.unity3d.player.UnityPlayer;

import java.io.*;
import java.util.*;

import net.aihelp.init.AIHelpSupport;

import cloudgame.CloudGamePlatform;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest
{
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private Activity activity;
    private NativeUtils nu;

    @Before
    public void setUp()
    {
        activity = Robolectric.setupActivity(Activity.class);
        UnityPlayer.currentActivity = activity;
        SdkBridge.AIHelpLanguage = "";
        nu = NativeUtils.getInstance();
    }

    // Alipay answers from a worker thread, so a message is awaited up to a second.
    private static String msg(String method) throws InterruptedException
    {
        for (int t = 0; t < 50; t++, Thread.sleep(20))
        {
            ShadowLooper.idleMainLooper();
            for (int i = UnityPlayer.receivedMessages.size() - 1; i >= 0; i--)
                if (UnityPlayer.receivedMessages.get(i)[1].equals(method))
                    return UnityPlayer.receivedMessages.remove(i)[2];
        }
        return null;
    }

    private void net(int type)
    {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String config(String key, String value)
    {
        Properties values = ReflectionHelpers.getStaticField(GameConfig.class, "values");
        return (String) values.setProperty(key, value);
    }

    private static String last(List<String> list)
    {
        return list.get(list.size() - 1);
    }

    private static void has(String method, String text) throws InterruptedException
    {
        String body = msg(method);
        assertTrue(body, body.contains(text));
    }

    @Test
    public void deviceClipboardConfigShareNetworkAndLanguages() throws Exception
    {
        nu.SetClipboardText("copied");
        assertEquals("copied", nu.GetClipboardText());
        assertEquals("gp", nu.GetGameConfig("FlavorRegion"));
        assertEquals("", nu.GetGameConfig("NoSuchKey"));
        nu.SetShareData("k", "Share 1!");
        assertEquals("Share 1!", nu.GetShareData("k"));
        for (int[] s : new int[][] { { ConnectivityManager.TYPE_WIFI, 2 }, { ConnectivityManager.TYPE_MOBILE, 1 }, { -1, 0 } })
        {
            net(s[0]);
            assertEquals(s[1], nu.GetNetworkState());
        }
        assertEquals("no active network", nu.GetNetworkLog());
        for (String c : "en-rUS en US en,zh-rCN zh CN zh-CN,zh-rTW zh TW zh-TW,zh-rHK zh HK zh-TW".split(","))
        {
            String[] v = c.split(" ");
            RuntimeEnvironment.setQualifiers(v[0]);
            UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
            assertEquals(v[1] + v[2] + v[3], nu.GetLanguageCode() + nu.GetCountryCode() + nu.GetDeviceLanguage());
        }
    }

    @Test
    public void supportDeskUserTokensAndEntrance() throws Exception
    {
        String data = "de\u0001f1" + "\u0001f".repeat(16) + "\u0001/logs";
        int[] totals = { 0, 98, 99, 1000, 5000, 10000, 30000, 50000, 80000 };
        String[] tags = { "", "", ",100usd", ",1k+", ",5k+", ",1w+", ",3w+", ",5w+", ",8w+" };
        for (int i = 0; i < totals.length; i++)
        {
            nu.SetUserInfo("u1", "Ann", data, totals[i]);
            assertEquals("all user,de" + (i > 0 ? ",paid user" : "") + tags[i], AIHelpSupport.loginConfig.getUserConfig().getUserTags());
        }
        assertEquals("f1", new JSONObject(AIHelpSupport.loginConfig.getUserConfig().getCustomData()).getString("level"));
        assertEquals("/logs de de", AIHelpSupport.uploadLogPath + " " + AIHelpSupport.language + " "
                + activity.getSharedPreferences(activity.getPackageName(), 0).getString("AI_HELP_LANGUAGE", ""));
        AIHelpSupport.loginConfig = null;
        nu.SetUserInfoFromSave();
        assertEquals("u1 Ann", AIHelpSupport.loginConfig.getUserId() + " " + AIHelpSupport.loginConfig.getUserConfig().getUserName());

        nu.SendDeviceToken("JPUSH:j1");
        assertEquals("j1 JPUSH", AIHelpSupport.pushToken + " " + AIHelpSupport.pushPlatform);
        nu.SendDeviceToken("f1");
        nu.SendDeviceToken("");
        assertEquals("f1 FIREBASE", AIHelpSupport.pushToken + " " + AIHelpSupport.pushPlatform);

        int fetches = AIHelpSupport.unreadFetches;
        nu.StartAIHelpUnreadMsgPolling();
        assertEquals(fetches + 1, AIHelpSupport.unreadFetches);
        nu.ShowAIHelp("E1", "hi");
        ShadowLooper.idleMainLooper();
        assertEquals("hi", AIHelpSupport.shownConfig.getWelcomeMessage());
        config("CloudVersion", "true");
        nu.ShowAIHelp("E2", "");
        config("CloudVersion", "false");
        ShadowLooper.idleMainLooper();
        assertEquals("E1", AIHelpSupport.shownConfig.getEntranceId());
        assertEquals("ShowAIHelp E2", last(CloudGamePlatform.sentEvents));
    }

    @Test
    public void savePhotoIntoMediaStoreAndOpenSettings() throws Exception
    {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File png = new File(activity.getCacheDir(), "shot.png");
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        nu.SavePhoto("tag", png.getPath());
        has("NotifyOnSaveScreenshot", "success");
        assertTrue(saved.size() > 0 && nu.CheckExternalStoragePermission());
        assertEquals("DCIM/Titan/", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
        nu.SavePhoto("tag", png.getPath() + ".none");
        has("NotifyOnSaveScreenshot", "save media store fail");
        nu.OpenPermissionSetting();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.brivitor.titan", settings.getAction() + " " + settings.getDataString());
    }

    // The framework is SDK 35 here, so only SDK_INT is set to 28 to run the path below Android 10.
    @Test
    public void savePhotoBelowAndroid10AsksForStorage() throws Exception
    {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        String png = new File(activity.getCacheDir(), "shot.png").getPath(), told = "";
        try
        {
            new FileOutputStream(png).close();
            told += nu.CheckExternalStoragePermission();
            for (boolean rationale : new boolean[] { true, false })
            {
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, rationale);
                nu.SavePhoto("tag", png);
                ShadowLooper.idleMainLooper();
                activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(1, new String[] { STORAGE }, new int[] { -1 });
                told += "," + msg("NotifyOnSaveScreenshot");
            }
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
            nu.SavePhoto("tag", png);
            told += "," + nu.CheckExternalStoragePermission() + "," + msg("NotifyOnSaveScreenshot");
            nu.copyScreenshot(png + ".none", "x.png");
            told += "," + msg("NotifyOnSaveScreenshot");
        }
        finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("false,no permission,never ask again,true,success,copy file fail", told);
    }

    @Test
    public void signInPayReviewConsentAndPermissionsAnswer() throws Exception
    {
        nu.FacebookLogin();
        has("DidFinishFacebookLogin", "cancel");
        LoginManager.getInstance().hostAccount = "42";
        nu.FacebookLogin();
        LoginManager.getInstance().hostAccount = null;
        has("DidFinishFacebookLogin", "\"42\"");
        assertTrue(nu.FacebookIsAuthenticated());
        nu.FacebookLogout();
        assertFalse(nu.FacebookIsAuthenticated() || nu.IsWxAppInstalled() || nu.IsInAppReviewAvaliable());
        nu.WechatLogin();
        has("DidFinishWechatLogin", ":-5");
        nu.ShowAppReview();
        has("DidFinishAppReview", "fail: Play Store not installed");
        for (String name : new String[] { "com.tencent.mm", "com.android.vending" })
            shadowOf(activity.getPackageManager()).addPackage(name);
        assertTrue(nu.IsWxAppInstalled() && nu.IsInAppReviewAvaliable());
        nu.WechatBuy("o1");
        has("DidFinishWechatPay", ":-2");
        nu.ShowAppReview();
        has("DidFinishAppReview", "success");

        nu.AlipayBuy("o1");
        has("DidFinishAlipayPay", "6001");
        Locale.setDefault(Locale.GERMANY);
        nu.StartCheckUserConsent();
        has("DidFinishCheckUserConsent", "\"status\":2");
        net(-1);
        nu.StartCheckUserConsent();
        has("DidFinishCheckUserConsent", "no network");
        nu.RequestPermissions();
        has("DidFinishRequestPermissions", "granted");
    }

    @Test
    public void analyticsReachTheirSdks() throws Exception
    {
        List<String> af = AppsFlyerLib.getInstance().sentEvents, fa = FirebaseAnalytics.getInstance(activity).loggedEvents;
        nu.LogAppEvent("lvl", "DE", "3");
        assertTrue(last(af).startsWith("lvl ") && last(fa).startsWith("lvl "));
        nu.TrackPurchase("o1", "p1", "Gems", "USD", 4.99f);
        assertTrue(last(af).startsWith("af_purchase ") && last(fa).startsWith("purchase "));
        int sent = af.size();
        config("FlavorRegion", "taptap");
        nu.LogAppEvent("lvl", "DE", "4");
        nu.TrackPurchase("o2", "p1", "Gems", "USD", 4.99f);
        config("FlavorRegion", "gp");
        assertEquals(sent, af.size());
        nu.LogCustomEvent("c1");
        nu.NotifyGameMsg("m1");
        assertTrue(fa.get(fa.size() - 2).startsWith("c1 ") && last(fa).startsWith("game_msg "));
        nu.LogToutiaoEvent("t1", "{\"a\":1}");
        nu.TrackCNYPurchase("o3", "Gems", 6f);
        assertTrue(AppLog.events.get(AppLog.events.size() - 2).equals("t1 {\"a\":1}") && last(AppLog.events).contains("CNY"));
        nu.TrackGDTPurchase("o4", "p1", "Gems", "CNY", 6f);
        assertTrue(last(GDTAction.actions).contains(":600"));
    }

    @Test
    public void phoneLoginScanAndRegionHandler() throws Exception
    {
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setPhoneCount(2);
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);
        phone.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals(1, nu.GetPhoneLoginSize());
        net(ConnectivityManager.TYPE_MOBILE);
        boolean onMobile = nu.CanRequestPhoneNumber();
        net(ConnectivityManager.TYPE_WIFI);
        assertTrue(onMobile && !nu.CanRequestPhoneNumber());
        int dismissals = JVerificationInterface.dismissals;
        nu.QuitQuickLogin();
        assertEquals(dismissals + 1, JVerificationInterface.dismissals);
        nu.ScanQRCode();
        has("DidFinishScanQRCode", ":-3");
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        nu.ScanQRCode();
        has("DidFinishScanQRCode", ":-2");

        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 50, 0, 0), null, new Rect(100, 0, 220, 50), null, null));
        JSONObject area = new JSONObject(nu.CustomAdjustSafeArea(0, 0, 320, 470));
        assertEquals("0,0,320,420", area.getInt("x") + "," + area.getInt("y") + "," + area.getInt("w") + "," + area.getInt("h"));
        assertEquals("", nu.CustomDisabledArea());
        CloudGamePlatform.hostReplies.put("CustomAdjustClueToken", "t2");
        assertEquals("t2", nu.CustomAdjustClueToken("t1"));
        nu.WechatCloudLogin();
        has("DidFinishWechatCloudLogin", ":-2");
        nu.WechatCloudBuy("p1", "");
        has("DidFinishWechatCloudPay", ":-1");
    }
}
