// Stand-in for ByteDance's (Toutiao) AppLog analytics SDK (com.bytedance.applog.AppLog), which is
// not served here: keeps each event it would upload.
package com.bytedance.applog;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppLog
{
    /** Each event, as its name followed by its parameters. */
    public static final List<String> events = new ArrayList<>();

    public static void onEventV3(String event, JSONObject params)
    {
        events.add(event + " " + params);
        Log.i("AppLog", "onEventV3 " + event + " " + params);
    }
}
