// Stand-in for JiGuang's phone quick login SDK (cn.jiguang.verifysdk.api.JVerificationInterface),
// which is not served here: the carrier login needs a ready SIM and the carrier's data network;
// counts the times its login page was told to close.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class JVerificationInterface
{
    public static int dismissals;

    public static boolean checkVerifyEnable(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY && network != null
                && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void dismissLoginAuthActivity()
    {
        dismissals++;
        Log.i("JVerification", "dismiss login auth page");
    }
}
