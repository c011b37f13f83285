// Stand-in for the AIHelp support SDK's entry (net.aihelp.init.AIHelpSupport), which is not served
// here: keeps what it would send to the support desk (language, log path, signed-in user, push
// token) and the entrance it would open.
package net.aihelp.init;

import android.util.Log;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.LoginConfig;
import net.aihelp.config.enums.PushPlatform;

public class AIHelpSupport
{
    public static String language;
    public static String uploadLogPath;
    public static LoginConfig loginConfig;
    public static String pushToken;
    public static PushPlatform pushPlatform;
    public static ApiConfig shownConfig;
    public static int unreadFetches;

    public static void updateSDKLanguage(String sdkLanguage)
    {
        language = sdkLanguage;
    }

    public static void setUploadLogPath(String logPath)
    {
        uploadLogPath = logPath;
    }

    public static void login(LoginConfig config)
    {
        loginConfig = config;
        Log.i("AIHelp", "login " + config.getUserId() + " (" + config.getUserConfig().getUserName() + ") tags "
                + config.getUserConfig().getUserTags() + " data " + config.getUserConfig().getCustomData());
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform)
    {
        pushToken = token;
        pushPlatform = platform;
    }

    public static void show(ApiConfig config)
    {
        shownConfig = config;
        Log.i("AIHelp", "show entrance " + config.getEntranceId() + " welcome " + config.getWelcomeMessage());
    }

    public static void fetchUnreadMessageCount()
    {
        unreadFetches++;
    }
}
