// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which is not served here:
// payV2 answers with Alipay's result codes: 4000 for an empty order, 6002 without a network, else
// 6001 (left unpaid: nobody pays here).
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class PayTask
{
    private final Activity activity;

    public PayTask(Activity activity)
    {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading)
    {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String status = orderInfo == null || orderInfo.isEmpty() ? "4000"
                : network == null || !network.isConnected() ? "6002" : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
