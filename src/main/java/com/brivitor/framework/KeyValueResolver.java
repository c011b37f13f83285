package com.brivitor.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Share data the game keeps on the device, in its own preferences file, as the text it was given.
 */
public abstract class KeyValueResolver
{
    private static final String SHARE_FILE = "BigKrakenShare";

    /** One stored entry; its data is "" when nothing was stored under the key. */
    public static class Share
    {
        private final String data;

        Share(String data)
        {
            this.data = data;
        }

        public String getData()
        {
            return data;
        }
    }

    private static SharedPreferences getShares()
    {
        return Utils.getCurrentContext().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
    }

    public static Share getBigKrakenShare(String key)
    {
        return new Share(getShares().getString(key, ""));
    }

    public static void setBigKrakenShare(String key, String value)
    {
        getShares().edit().putString(key, value).apply();
    }
}
