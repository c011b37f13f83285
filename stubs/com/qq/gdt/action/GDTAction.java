// Stand-in for Tencent's GDT ad action SDK (com.qq.gdt.action.GDTAction), which is not served here:
// keeps each user action it would report.
package com.qq.gdt.action;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GDTAction
{
    /** Each action, as its type followed by its parameters. */
    public static final List<String> actions = new ArrayList<>();

    public static void logAction(String actionType, JSONObject actionParam)
    {
        actions.add(actionType + " " + actionParam);
        Log.i("GDTAction", "logAction " + actionType + " " + actionParam);
    }
}
