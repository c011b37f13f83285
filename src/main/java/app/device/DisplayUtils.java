/*
 * Converts density-independent pixels to physical pixels as dps times densityDpi over 160,
 * rounded, so 100 dp at 480 dpi gives 300.
 */
package app.device;

import android.app.Activity;
import android.util.DisplayMetrics;

public abstract class DisplayUtils
{
    public static int dpToPx(Activity activity, float dps)
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float pixels = (dps * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
        return Math.round(pixels);
    }
}
