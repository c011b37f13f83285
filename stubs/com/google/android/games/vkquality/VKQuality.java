// Stand-in for the VkQuality library (com.google.android.games.vkquality.VKQuality, Android Game
// Development Kit), which is not served here. Like the real probe it recommends Vulkan or GLES
// for this device: from the device's Vulkan feature, its API level and the named data file, a
// plain asset whose "min_api N" line gives the lowest API level that keeps Vulkan.
package com.google.android.games.vkquality;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class VKQuality
{
    public static final int INIT_SUCCESS = 0;
    public static final int ERROR_NO_VULKAN = 1;
    public static final int ERROR_DATA_FILE = 2;

    public static final int NOT_READY = -1;
    public static final int VULKAN_BECAUSE_API_LEVEL = 1;
    public static final int GLES_BECAUSE_API_LEVEL = 4;

    private final Activity activity;
    private int quality = NOT_READY;

    public VKQuality(Activity activity)
    {
        this.activity = activity;
    }

    public int StartVkQuality(String dataFile)
    {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL))
            return ERROR_NO_VULKAN;
        int minApi = Integer.MAX_VALUE;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open(dataFile))))
        {
            for (String line; (line = in.readLine()) != null; )
            {
                if (line.startsWith("min_api "))
                    minApi = Integer.parseInt(line.substring(8).trim());
            }
        }
        catch (IOException | NumberFormatException e)
        {
            return ERROR_DATA_FILE;
        }
        quality = Build.VERSION.SDK_INT >= minApi ? VULKAN_BECAUSE_API_LEVEL : GLES_BECAUSE_API_LEVEL;
        return INIT_SUCCESS;
    }

    public int GetVkQuality()
    {
        return quality;
    }

    public void StopVkQuality()
    {
        quality = NOT_READY;
    }
}
