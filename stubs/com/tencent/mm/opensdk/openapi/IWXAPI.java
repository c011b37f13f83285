// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi.IWXAPI), which is not served
// here: a request needs the WeChat app (package com.tencent.mm); when it is installed nobody
// answers it here, so the request ends as cancelled by the user.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class IWXAPI
{
    public static final int ERR_USER_CANCEL = -2;
    public static final int ERR_UNSUPPORT = -5;

    public interface Callback
    {
        void onResp(int errCode, String data);
    }

    private final Context context;

    public IWXAPI(Context context)
    {
        this.context = context;
    }

    public boolean isWXAppInstalled()
    {
        try
        {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /** type is "login" or "pay"; data is the login state or the pay order. */
    public void sendReq(String type, String data, Callback callback)
    {
        callback.onResp(isWXAppInstalled() ? ERR_USER_CANCEL : ERR_UNSUPPORT, type + " " + data);
    }
}
