package com.brivitor.framework;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import billing.BillingManager;
import billingapi.BillingService;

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
     * The flavor's store billing: Play Billing through BillingManager.
     */
    public static BillingService createBillingService()
    {
        return BillingManager.getInstance();
    }

    /**
     * Lets billing look for purchases made while the game was away.
     */
    public static void onResume()
    {
        BillingManager.getInstance().onResume();
    }

    /**
     * Ends the billing connection.
     */
    public static void Release()
    {
        BillingManager.getInstance().release();
    }
}
