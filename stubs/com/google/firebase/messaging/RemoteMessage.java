// Stand-in for a received FCM message (com.google.firebase.messaging.RemoteMessage), which is not
// served here: wraps the delivered intent's extras; toIntent() gives them back as an intent.
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle)
    {
        this.bundle = bundle;
    }

    /**
     * The data payload: the string extras less FCM's own ("google.*", "gcm.*", "from",
     * "message_type", "collapse_key").
     */
    public Map<String, String> getData()
    {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet())
        {
            String value = bundle.getString(key);
            if (value != null && !key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                    && !key.equals("message_type") && !key.equals("collapse_key"))
                data.put(key, value);
        }
        return data;
    }

    public Intent toIntent()
    {
        return new Intent().putExtras(bundle);
    }
}
