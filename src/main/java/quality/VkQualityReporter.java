package quality;

import android.app.Activity;

import com.brivitor.framework.Flavor;

/**
 * Reports the Vulkan quality probe's start result to the flavor's analytics.
 */
public abstract class VkQualityReporter
{
    public static void report(Activity activity, int result)
    {
        Flavor.LogAppEvent("vkquality", activity.getLocalClassName(), String.valueOf(result));
    }
}
