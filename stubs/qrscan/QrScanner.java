// Stand-in for the QR scanner SDK's camera scan page (no such SDK is served and its real package is
// not known here): a device without a camera cannot scan; with one, nobody aims it here, so the
// scan ends cancelled.
package qrscan;

import android.app.Activity;
import android.content.pm.PackageManager;

public abstract class QrScanner
{
    public static final int CANCELLED = -2;
    public static final int NO_CAMERA = -3;

    public interface Callback
    {
        void onResult(int code, String text);
    }

    public static void scan(Activity activity, Callback callback)
    {
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            callback.onResult(CANCELLED, "");
        else
            callback.onResult(NO_CAMERA, "");
    }
}
