package com.brivitor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.Executor;

import app.device.JsonUtils;
import app.device.Logger;

/**
 * The current activity (Unity's), preferences, file copies and messages to the game.
 */
public abstract class Utils
{
    /** The game object whose scripts receive every message. */
    public static final String UNITY_MESSAGE_RECEIVER = "SPGFMessageReceiver";

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    public static Activity getCurrentActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * The current activity, or the app itself while none is current: before the game's activity
     * has started, or in a service or receiver.
     */
    public static Context getCurrentContext()
    {
        Activity activity = getCurrentActivity();
        if (activity != null)
            return activity;
        try
        {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        }
        catch (ReflectiveOperationException e)
        {
            return null;
        }
    }

    public static ServiceProvider getCurrentProvider()
    {
        return (ServiceProvider) getCurrentActivity();
    }

    public static String getPackageName()
    {
        return getCurrentContext().getPackageName();
    }

    /**
     * Always queued on the main looper, even when called from it.
     */
    public static void executeOnUIThread(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * True while the current activity exists and is neither finishing nor destroyed.
     */
    public static boolean isApplicationRunning()
    {
        Activity activity = getCurrentActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Seconds since the epoch.
     */
    public static int getTimeStamp()
    {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static SharedPreferences getPreferences()
    {
        return getCurrentContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getPreferenceStr(String key, String defaultValue)
    {
        return getPreferences().getString(key, defaultValue);
    }

    public static int getPreferenceInt(String key, int defaultValue)
    {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void setPreferenceStr(String key, String value)
    {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void setPreferenceInt(String key, int value)
    {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void copy(File src, File dest) throws IOException
    {
        InputStream in = new FileInputStream(src);
        try
        {
            copyStream(in, dest, DEFAULT_BUFFER_SIZE);
        }
        finally
        {
            in.close();
        }
    }

    private static long copyStream(InputStream in, File dest, int bufferSize) throws IOException
    {
        long total = 0;
        OutputStream out = new FileOutputStream(dest);
        try
        {
            byte[] buffer = new byte[bufferSize];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
                total += read;
            }
        }
        finally
        {
            out.close();
        }
        return total;
    }

    /**
     * Copies the asset src to the file dest and returns the bytes copied: 0 when dest exists and
     * overwrite is false, -1 on failure. With tempSuffix the bytes go to dest + tempSuffix first,
     * which is renamed to dest once complete. An asset that can't be opened leaves dest as it was.
     * A bufferSize below 1 uses the default.
     */
    public static long copyAssetFile(String src, String dest, boolean overwrite, String tempSuffix, int bufferSize)
    {
        File destFile = new File(dest);
        if (destFile.exists() && !overwrite)
            return 0;
        File target = tempSuffix == null ? destFile : new File(dest + tempSuffix);
        File parent = destFile.getParentFile();
        if (parent != null)
            parent.mkdirs();
        InputStream in = null;
        try
        {
            in = getCurrentContext().getAssets().open(src);
            long size;
            try
            {
                size = copyStream(in, target, bufferSize > 0 ? bufferSize : DEFAULT_BUFFER_SIZE);
            }
            finally
            {
                in.close();
            }
            if (target != destFile)
            {
                destFile.delete();
                if (!target.renameTo(destFile))
                    throw new IOException("rename to " + dest + " failed");
            }
            return size;
        }
        catch (IOException e)
        {
            Logger.error("SPGF.UTILS", "copyAssetFile " + src + " failed: " + e.getLocalizedMessage());
            if (in != null)
                target.delete();
            return -1;
        }
    }

    public static void sendMessage(String methodName, String message)
    {
        UnityPlayer.UnitySendMessage(UNITY_MESSAGE_RECEIVER, methodName, message);
    }

    public static void sendMessage(String methodName, HashMap data)
    {
        sendMessage(methodName, JsonUtils.mapToJson(data));
    }

    private static final String NONCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * length characters drawn from letters and digits by a secure random source, fresh each call.
     */
    public static String generateNonce(int length)
    {
        java.security.SecureRandom random = new java.security.SecureRandom();
        StringBuilder nonce = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            nonce.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        return nonce.toString();
    }

    /**
     * The share data's stored form: ROT47 over the printable ASCII characters ('!' to '~'), every
     * other character kept. It is its own inverse, so encode(encode(s)) equals s.
     */
    public static String encode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            if (chars[i] >= '!' && chars[i] <= '~')
                chars[i] = (char) ('!' + (chars[i] - '!' + 47) % 94);
        }
        return new String(chars);
    }

    /**
     * True in the cloud-game build, as its game config says.
     */
    public static boolean IsCloudVersion()
    {
        return Boolean.parseBoolean(GameConfig.GetConfigValue("CloudVersion"));
    }

    private static RegionHandler regionHandler;

    public static synchronized RegionHandler GetRegionHandler()
    {
        if (regionHandler == null)
            regionHandler = new RegionHandler();
        return regionHandler;
    }

    /**
     * Google Play Games on PC reports its own system feature.
     */
    public static boolean IsGooglePlayGames()
    {
        return getCurrentContext().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }
}
