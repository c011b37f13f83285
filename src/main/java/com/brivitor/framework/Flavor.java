package com.brivitor.framework;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivitor.framework.fs.FileOperationCallback;

import app.oblanex.AssetPackDelivery;

/**
 * The store flavor's services and SDKs, reached by the game's handlers and GameActivity.
 */
public abstract class Flavor
{
    /**
     * Sends the event to the flavor's analytics (Firebase), with the two values as parameters.
     */
    public static void LogAppEvent(String eventName, String name, String value)
    {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("value", value);
        FirebaseAnalytics.getInstance(Utils.getCurrentContext()).logEvent(eventName, params);
    }

    /**
     * Hands the pack to Play Asset Delivery; the callback hears "completed" with the pack's path
     * at once when it is installed, else each state of its fetch.
     */
    public static void requestPlayAssetPack(String packName, FileOperationCallback callback)
    {
        AssetPackDelivery.registerCallback(packName, callback);
    }

    /**
     * Stops hearing pack states.
     */
    public static void releasePlayAssetListener()
    {
        AssetPackDelivery.stopListening();
    }

    /**
     * Cancels the pack's download and fetches it again.
     */
    public static void restartDownloadPlayAssetPack(String packName)
    {
        AssetPackDelivery.restartDownload(packName);
    }
}
