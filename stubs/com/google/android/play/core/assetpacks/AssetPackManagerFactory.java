// Stand-in for Play Asset Delivery's factory
// (com.google.android.play.core.assetpacks.AssetPackManagerFactory), which is not served here: one
// AssetPackManager per app.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory
{
    private static AssetPackManager instance;

    public static synchronized AssetPackManager getInstance(Context context)
    {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new AssetPackManager(app);
        return instance;
    }
}
