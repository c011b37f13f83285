package com.brivitor.framework.utils;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.brivitor.framework.Flavor;
import com.brivitor.framework.GameConfig;
import com.brivitor.framework.KeyValueResolver;
import com.brivitor.framework.StringIds;
import com.brivitor.framework.SdkBridge;
import com.brivitor.framework.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.device.Logger;
import app.device.PermissionUtils;
import app.device.Stubs;

import permission.PermissionCallback;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

/**
 * 原生工具类
 */
public class NativeUtils {
    private static NativeUtils INSTANCE;

    public static NativeUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NativeUtils();
        }
        return INSTANCE;
    }

    public NativeUtils() {
        SetOverrideInfo();
    }

    public boolean CanRequestPhoneNumber() {
        return SdkBridge.CanRequestPhoneNumber();
    }

    public boolean CheckExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        return PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public String CustomAdjustClueToken(String token) {
        return Utils.GetRegionHandler().responseEvent("CustomAdjustClueToken", token);
    }

    public String CustomAdjustSafeArea(float x, float y, float w, float h) {
        return Utils.GetRegionHandler().fixSafeArea(x, y, w, h);
    }

    public String CustomDisabledArea() {
        return Utils.GetRegionHandler().responseEvent("CustomDisabledArea", "");
    }

    public void DoSetUserInfo(String userId, String userName, String userData, int payTotal) {
        // 分割参数
        String sep = "\u0001";
        String[] strArgs = userData.split(sep);
        JSONObject object = new JSONObject();

        List<String> customDataTags = new ArrayList<>();
        String language = strArgs[0];
        if (!SdkBridge.AIHelpLanguage.contentEquals(language) && !language.equals("")) {
            Utils.setPreferenceStr("AI_HELP_LANGUAGE", strArgs[0]);

            SdkBridge.AIHelpLanguage = language;
            AIHelpSupport.updateSDKLanguage(language);
        }

        // show all user
        customDataTags.add("all user");
        customDataTags.add(language);

        // show paid user
        if (payTotal > 0) {
            customDataTags.add("paid user");
            if (payTotal >= 80000) {
                customDataTags.add("8w+");
            } else if (payTotal >= 50000) {
                customDataTags.add("5w+");
            } else if (payTotal >= 30000) {
                customDataTags.add("3w+");
            } else if (payTotal >= 10000) {
                customDataTags.add("1w+");
            } else if (payTotal >= 5000) {
                customDataTags.add("5k+");
            } else if (payTotal >= 1000) {
                customDataTags.add("1k+");
            } else if (payTotal >= 99) {
                customDataTags.add("100usd");
            }
        }

        try {
            object.put("language", strArgs[0]);
            object.put("level", strArgs[1]);
            object.put("lbid", strArgs[2]);
            object.put("serverip", strArgs[3]);
            object.put("PassportType", strArgs[4]);
            object.put("Passport", strArgs[5]);
            object.put("deviceModel", strArgs[6]);
            object.put("operatingSystem", strArgs[7]);
            object.put("qualityLevel", strArgs[8]);
            object.put("graphicsDeviceType", strArgs[9]);
            object.put("graphicsDeviceName", strArgs[10]);
            object.put("graphicsDeviceVendor", strArgs[11]);
            object.put("graphicsDeviceVersion", strArgs[12]);
            object.put("graphicsShaderLevel", strArgs[13]);
            object.put("graphicsUVStartsAtTop", strArgs[14]);
            object.put("supportAstc", strArgs[15]);
            object.put("supportsComputeShaders", strArgs[16]);
            object.put("computeVertex", strArgs[17]);

            // 可选的日志上传路径
            String logPath = strArgs[18];
            if (logPath != null && !logPath.isEmpty()) {
                AIHelpSupport.setUploadLogPath(logPath);
            }
        } catch (Exception ignored) {
        }

        StringBuilder sbTags = new StringBuilder();
        for (int i = 0; i < customDataTags.size(); i++) {
            sbTags.append(customDataTags.get(i));
            sbTags.append(",");
        }
        // 删除末尾的逗号
        sbTags.delete(sbTags.length() - 1, sbTags.length());
        String tags = sbTags.toString();

        UserConfig config = new UserConfig.Builder()
                .setUserName(userName)
                .setUserTags(tags)
                .setCustomData(object.toString())
                .build();

        LoginConfig loginConfig = new LoginConfig.Builder().setUserId(userId)
                .setUserConfig(config)
                .build();

        // 请求登录
        AIHelpSupport.login(loginConfig);
    }

    public boolean FacebookIsAuthenticated() {
        return Flavor.FacebookIsAuthenticated();
    }

    public void FacebookLogin() {
        Flavor.FacebookLogin();
    }

    public void FacebookLogout() {
        Flavor.FacebookLogout();
    }

    public String GetClipboardText() {
        ClipboardManager cm = (ClipboardManager) Utils.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            try {
                ClipData clip = cm.getPrimaryClip();
                if (clip.getItemCount() > 0) {
                    ClipData.Item item = clip.getItemAt(0);
                    return item.getText().toString();
                }
            } catch (Exception e) {
                return "";
            }
        }

        return "";
    }

    public String GetCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String GetDeviceLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language.compareToIgnoreCase("zh") == 0 && Utils.getCurrentActivity() != null) {
            language = Utils.getCurrentActivity().getString(StringIds.CHINESE_LANGUAGE_CODE);
        }

        return language;
    }

    public String GetGameConfig(String key) {
        return GameConfig.GetConfigValue(key);
    }

    public String GetLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public String GetNetworkLog() {
        return SdkBridge.GetNetworkLog();
    }

    public int GetNetworkState() {
        return SdkBridge.GetNetworkState();
    }

    public int GetPhoneLoginSize() {
        return SdkBridge.GetPhoneLoginSize();
    }

    public String GetShareData(String key) {
        Utils.getPackageName();
        return Utils.encode(KeyValueResolver.getBigKrakenShare(key).getData());
    }

    public boolean IsInAppReviewAvaliable() {
        return Flavor.IsInAppReviewAvaliable();
    }

    public boolean IsWxAppInstalled() {
        return Flavor.IsWxAppInstalled();
    }

    public void LogAppEvent(String subject, String country, String level) {
        if (GameConfig.GetConfigValue("FlavorRegion").equals("taptap")) return;

        SdkBridge.LogAppEventAppsflyer(subject, country, level);
        Flavor.LogAppEvent(subject, country, level);
    }

    public void LogCustomEvent(String eventName) {
        Flavor.LogCustomEvent(eventName);
    }

    public void LogToutiaoEvent(String tag, String json) {
        Flavor.LogToutiaoEvent(tag, json);
    }

    public void NotifyGameInit() {
    }

    public void NotifyGameMsg(String msg) {
        Flavor.NotifyGameMsg(msg);
    }

    public void OpenPermissionSetting() {
        Utils.executeOnUIThread(new Runnable() {
            @Override
            public void run() {
                Uri packageURI = Uri.parse("package:" + Utils.getPackageName());
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    Utils.getCurrentContext().startActivity(intent);
                } catch (Exception ignored) {}
            }
        });
    }

    public void QuitQuickLogin() {
        SdkBridge.QuitQuickLogin();
    }

    public void RequestPermissions() {
        Flavor.RequestPermissions();
    }

    public void SavePhoto(String requestTag, String srcPath) {
        String fileName = "Screenshot_" + getCurTime() + ".png";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String folderName = Utils.getCurrentContext().getString(StringIds.SCREENSHOT_ALBUM);
            String resultPath = saveBitmapByMediaStore(srcPath, Environment.DIRECTORY_DCIM + '/' + folderName + '/', fileName);
            if (resultPath.isEmpty()) {
                Utils.sendMessage("NotifyOnSaveScreenshot", "save media store fail");
                return;
            }

            exportToAlbum(new File(resultPath));

        } else {
            if (PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                copyScreenshot(srcPath, fileName);
            } else {
                // 申请读写权限
                PermissionUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestTag, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        copyScreenshot(srcPath, fileName);
                    }

                    @Override
                    public void onDenied() {
                        boolean isNeeded = ActivityCompat.shouldShowRequestPermissionRationale(Utils.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (isNeeded)
                            Utils.sendMessage("NotifyOnSaveScreenshot", "no permission");
                        else
                            Utils.sendMessage("NotifyOnSaveScreenshot", "never ask again");
                    }
                });
            }
        }
    }

    public void ScanQRCode() {
        SdkBridge.ScanQRCode();
    }

    public void SendDeviceToken(String token) {
        Logger.log("SPGF.UTILS", "SetDeviceToken " + token);
        if (token == null || token.equals("")) return;

        if (token.startsWith("JPUSH:")) {
            AIHelpSupport.setPushTokenAndPlatform(token.substring(6), PushPlatform.JPUSH);
        } else {
            AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
        }
    }

    public void SetClipboardText(String text) {
        ClipboardManager cm = (ClipboardManager) Utils.getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null)
            cm.setPrimaryClip(ClipData.newPlainText("copy", text));
    }

    public void SetOverrideInfo() {
        Stubs.noOp();
    }

    public boolean SetShareData(String key, String value) {
        KeyValueResolver.setBigKrakenShare(key, Utils.encode(value));
        return true;
    }

    public void SetUserInfo(String userId, String userName, String userData, int payTotal) {
        // 持久化用户信息
        Utils.setPreferenceStr("AIHELP_SAVE_USER_ID", userId);
        Utils.setPreferenceStr("AIHELP_SAVE_USER_NAME", userName);
        Utils.setPreferenceStr("AIHELP_SAVE_USER_DATA", userData);
        Utils.setPreferenceInt("AIHELP_SAVE_PAYTOTAL", payTotal);

        DoSetUserInfo(userId, userName, userData, payTotal);
    }

    public void SetUserInfoFromSave() {
        // 取出持久化的用户信息，进行登录，此数据在SetUserInfo()中被存储
        String id = Utils.getPreferenceStr("AIHELP_SAVE_USER_ID", "");
        String name = Utils.getPreferenceStr("AIHELP_SAVE_USER_NAME", "");
        String data = Utils.getPreferenceStr("AIHELP_SAVE_USER_DATA", "");
        int total = Utils.getPreferenceInt("AIHELP_SAVE_PAYTOTAL", 0);

        DoSetUserInfo(id, name, data, total);
    }

    public void ShowAIHelp(String entranceId, String welcomeMessage) {
        if (Utils.IsCloudVersion()) {
            Utils.GetRegionHandler().responseEvent("ShowAIHelp", entranceId);
            return;
        }

        // 通用版本
        SdkBridge.gameHandler.post(new Runnable() {
            @Override
            public void run() {
                ApiConfig.Builder builder = new ApiConfig.Builder().setEntranceId(entranceId);
                if (welcomeMessage != null && !welcomeMessage.isEmpty()) {
                    builder.setWelcomeMessage(welcomeMessage);
                }

                AIHelpSupport.show(builder.build());
            }
        });
    }

    public void ShowAppReview() {
        Flavor.ShowAppReview();
    }

    public void StartAIHelpUnreadMsgPolling() {
        AIHelpSupport.fetchUnreadMessageCount();
    }

    public void StartCheckUserConsent() {
        Flavor.StartCheckUserConsent();
    }

    public void TrackCNYPurchase(String orderNr, String productName, float price) {
        Flavor.TrackCNYPurchase(orderNr, productName, price);
    }

    public void TrackGDTPurchase(String orderNo, String productId, String productName, String currency, float price) {
        Flavor.TrackGDTPurchase(orderNo, productId, productName,currency, price);
    }

    public void TrackPurchase(String orderNr, String productId, String productName, String currency, float price) {
        if (GameConfig.GetConfigValue("FlavorRegion").equals("taptap")) return;

        SdkBridge.TrackPurchaseAppsflyer(orderNr, productId, productName, currency, price);
        Flavor.TrackPurchase(orderNr, productId, productName, currency, price);
    }

    public void WechatBuy(String orderInfo) {
        Flavor.WechatBuy(orderInfo);
    }

    public void WechatCloudBuy(String id, String orderInfo){
        Utils.GetRegionHandler().billingBuy(id, orderInfo);
    }

    public void WechatCloudLogin(){
        Utils.GetRegionHandler().login("wechat_virtual");
    }

    public void WechatLogin() {
        Flavor.WechatLogin();
    }

    public void AlipayBuy(String orderInfo) {
        Flavor.AlipayBuy(orderInfo);
    }

    public void copyScreenshot(String src, String fileName) {
        File source = new File(src);
        File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String folderName = Utils.getCurrentContext().getString(StringIds.SCREENSHOT_ALBUM);
        target = new File(target, folderName);
        if (!target.exists()) {
            target.mkdirs();
        }
        target = new File(target, fileName);

        try {
            Utils.copy(source, target);

            exportToAlbum(target);

        } catch (IOException e) {
            Utils.sendMessage("NotifyOnSaveScreenshot", "copy file fail");
        }
    }

    public void exportToAlbum(File target) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(target));
        Utils.getCurrentActivity().sendBroadcast(intent);

        Utils.sendMessage("NotifyOnSaveScreenshot", "success");
    }

    public String getCurTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        return String.format("%d%02d%02d-%02d%02d%02d", year, month, day, hour, minute, second);
    }

    /**
     * 保存图片
     */
    public String saveBitmapByMediaStore(String path, String folder, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }

        ContentResolver resolver = Utils.getCurrentContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());

        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri == null) return "";

        OutputStream fos = null;
        try {
            fos = resolver.openOutputStream(insertUri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String storagePath = Environment.getExternalStorageDirectory().toString();
        return storagePath + File.separator + folder + name;
    }
}
